/*
 * Keeps one named record store as a single byte record, read or written through data streams.
 * openStoreToRead loads record 1 into an in-memory DataInputStream at construction.
 * openStoreToWrite buffers writes in a ByteArrayOutputStream, and close() saves the buffer as
 * record 1, replacing it if the store has records and adding it otherwise. Callers use
 * getOutStream or getInStream and must call close() for written data to reach the store;
 * checkStoreExists and delete work by store name through InternalStorage.
 */
package dormerix.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BGStore {
	private DataInputStream in;
    private DataOutputStream out;
    RecordStore recordStore = null;
    private OutputStream _out;
    
    public DataOutputStream getOutStream()
    {
    	return out;
    }
    public DataInputStream getInStream()
    {
    	return in;
    }
    private String storeName;
    /**
     * With dst the object only writes and touches no store until close; without it, record 1 is
     * loaded whole into memory, and in stays null if that fails.
     */
    private BGStore(InputStream src, OutputStream dst, String predefinedName) {
    	this.storeName=predefinedName;
        if (dst != null) {
        	_out=dst;
            out = new DataOutputStream(dst);
            return;
        }

        try
        {
            // Opens without creating; if the store or record 1 is missing, the exception is
            // swallowed, in stays null and an opened store is closed again.
            recordStore = RecordStore.openRecordStore(storeName, false);
            recordStore.enumerateRecords(null, null, true);

            // All data is kept in the first record
            ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
            in = new DataInputStream(bais);

        }
        catch (Exception e) {
            try {
                if (recordStore != null) recordStore.closeRecordStore();
            } catch (Exception e1) {}
        }
        
    }

    public void close() {
        try 
        {
        	if (in != null) {
                in.close();
                in = null;
                        try {
                        	if (recordStore != null) {
        						recordStore.closeRecordStore();
        					}
        						
        					} catch (Exception e) {

        					}
            }
            if (out != null) {
            	RecordStore store = null;
            	try {
					// Objects from openStoreToWrite always hold a ByteArrayOutputStream here, so
					// the cast succeeds.
					byte [] bt = ((ByteArrayOutputStream)_out).toByteArray();
	            	
	            	store = RecordStore.openRecordStore(storeName, true);
	            	// Record IDs in a new store start at 1, so the first addRecord creates the
	            	// record that later writes replace.
	            	if (store.getNumRecords()!=0)
	            	{
	            		store.setRecord(1, bt, 0, bt.length);
	            	}
	            	else
	            	{
	            		store.addRecord(bt, 0, bt.length);
	            	}
	            	store.closeRecordStore();
				} catch (RecordStoreException e) {
					// the record is not written; the store is not left open
					try {
						if (store != null) store.closeRecordStore();
					} catch (RecordStoreException e1) {}
				}
                out.close();
                out = null;
            }
        }
        catch (IOException e) {}
    }
    /**
     * True when the record store exists.
     */
    public static boolean checkStoreExists(String predefinedTag) {
        return InternalStorage.CheckFile(predefinedTag);
    }

    public static void delete(String predefinedTag) {
        InternalStorage.DeleteFile(predefinedTag);
    }

    /**
     * If the store or its record 1 is missing, getInStream on the result returns null.
     */
    public static BGStore openStoreToRead(String predefinedTag) {
        return new BGStore(null, null, predefinedTag);
    }

    public static BGStore openStoreToWrite(String predefinedTag) {
        return new BGStore(null, new ByteArrayOutputStream(), predefinedTag);
    }
}
