package com.elrivan.smart.config;

/**
 * The one setting every server address goes through. The system property "server.url" (for
 * example http://127.0.0.1:8092/Vpm/) stands in for the address written in the code; without it
 * the written address is used.
 */
public final class ServerConfig {

	public static String url(String address) {
		return System.getProperty("server.url", address);
	}
}
