/*
 * Holds one id and one value, both as strings, public.
 */
package com.solvavik.models;

public class MarcacaoTO {
	public String id;
	public String value;
}
