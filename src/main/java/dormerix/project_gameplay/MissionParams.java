/*
 * Holds string key/value pairs read from a binary stream, in stream order.
 */
package dormerix.project_gameplay;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class MissionParams {
	private Vector m_array = null;

	public MissionParams() {
		m_array = new Vector(3, 2);
	}

	/**
	 * Clears old entries first. The stream holds a pair count, then for each pair a key and a
	 * value, each an int length followed by that many unsigned bytes; each byte becomes one char.
	 */
	public void deSerialize(DataInputStream dis) throws IOException {
		m_array.removeAllElements();

		int len = dis.readInt();

		for (int i = 0; i < len; i++) {
			char keyTemp[];
			int keyTempLength;

			keyTempLength = dis.readInt();

			keyTemp = new char[keyTempLength];
			for (int j = 0; j < keyTempLength; j++) {
				keyTemp[j] = (char) dis.readUnsignedByte();
			}

			String keyTempStr = new String(keyTemp);
			char valueTemp[];
			int valueTempLength;

			valueTempLength = dis.readInt();

			valueTemp = new char[valueTempLength];
			for (int j = 0; j < valueTempLength; j++) {
				valueTemp[j] = (char) dis.readUnsignedByte();
			}

			String valueTempStr = new String(valueTemp);

			Add(keyTempStr, valueTempStr);
		}
	}

	// Appends the pair; GetValue returns the first match for a key
	public void Add(String key, String value) {
		CGParam newParam = new CGParam(key, value);
		m_array.addElement(newParam);
	}

	/**
	 * Linear scan that returns the first match, or "" when the key is absent, which looks the same
	 * as a stored empty value.
	 */
	public String GetValue(String key) {
		int len = m_array.size();
		for (int i = 0; i < len; i++) {
			if ((((CGParam) m_array.elementAt(i)).m_szKey).equals(key)) {
				return (((CGParam) m_array.elementAt(i)).m_szValue);
			}
		}

		return "";
	}
}
