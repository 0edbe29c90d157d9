package dormerix.system;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Files are the application's record stores: CheckFile and DeleteFile work on them; the stream
 * methods return null, since BGStore reads and writes the stores itself.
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
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			if (stores[i].equals(fileName))
				return true;
		}
		return false;
	}
	
	public static boolean DeleteFile( String fileName)
	{
		try
		{
			RecordStore.deleteRecordStore(fileName);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

}
