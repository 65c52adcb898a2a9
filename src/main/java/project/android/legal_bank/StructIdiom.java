/*
 * Plain mutable record of an id, phrase, detail and advertise flag, with package-private fields
 * and no behaviour.
 */
package project.android.legal_bank;

public class StructIdiom {
	int id;
	String phrase;
	String detail;
	boolean advertise;
}
