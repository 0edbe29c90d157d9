package dormerix.system;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every method returns null or false, so callers always get "not found".
 */
public class InternalStorage {
	public static OutputStream WriteToFile(String fileName)
	{
		return null;
	}
	
	public static InputStream ReadFromFile(String fileName)
	{
		return null;		
	}
	
	public static boolean CheckFile( String fileName)
	{
		return false;
	}
	
	public static boolean DeleteFile( String fileName)
	{
		return false;
	}

}
