/*
 * Declares an empty abstract base type with no members.
 */
package iaik.xml.crypto.xades.form;

public abstract class Form {
	
}
