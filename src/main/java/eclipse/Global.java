/*
 * Process-wide key/value store shared by all callers through one static Hashtable.
 */
package eclipse;

import java.util.Hashtable;

public class Global {

	static Hashtable ht = new Hashtable();

	public static void set(String key, Object value) {
		ht.put(key, value);
	}

	public static Object get(String key) {
		return ht.get(key);
	}
}
