/*
 * Opens class-path resources through the Application class; names without a leading slash resolve
 * relative to its package.
 */
package dormerix.system;

import java.io.InputStream;

public class FileManager
{
	public static String m_szURL = "http://www.games-studio.example/troublebubble/maps";
	public static InputStream OpenFile(String fileName)
	{
		return Application.getApplication().getClass().getResourceAsStream(fileName);
	}

	public static InputStream OpenURLFile(String fileName)
	{
		return null;
	}
}
