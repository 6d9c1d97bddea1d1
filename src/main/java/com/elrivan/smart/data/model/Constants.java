package com.elrivan.smart.data.model;

/** Created by each list parser at the start of a record; it carries nothing. */
public class Constants {
}
