package com.bbpos.controller;

/** Characters a reader can show beside an amount, for startTransaction's "currencyCharacters". */
public enum CurrencyChar { A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, SPACE }
