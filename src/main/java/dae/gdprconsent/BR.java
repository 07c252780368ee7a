/*
 * Three int constants numbered from 0, with _all taking 0.
 */
package dae.gdprconsent;

public class BR {
	public static final int _all = 0;
	public static final int request = 1;
	public static final int station = 2;
}
