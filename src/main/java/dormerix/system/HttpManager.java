/*
 * Sends URL-form-encoded POST requests and reports the outcome to a listener rather than through
 * the return value. toEncoded joins parallel name and value vectors into a name=value&... body,
 * percent-encoding each value with urlEncoder. makePostRequest opens the connection and sends the
 * body with the session as a cookie. On HTTP 200 with a text/plain type it reads the body with
 * readString and calls OnHttpResultAvailable. Other statuses, content types and thrown errors end
 * in OnHttpError.
 */
package dormerix.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpManager
{
	public static String urlEncoder(String value)
	{
		if (value==null)
		{
			throw new NullPointerException();
		}
		// Sized for the worst case, where every character becomes a three-character escape.
		StringBuffer sb=new StringBuffer(value.length()*3);
		for(int i = 0; i < value.length(); i++)
		{
			char c=value.charAt(i);
			if (c=='&')
			{
				sb.append("%26");
			}
			else if (c==' ')
			{
				sb.append('+');
			}
			else if((c<',' || c>';')&&
				(c<'A' || c>'Z')&&
				(c<'a' || c>'z')&&
				c!='_' && c!='?')
			{
				sb.append('%');
				// Pads codes below 16, e.g. a newline (10) becomes "%0a".
				if (c>15)
				sb.append(Integer.toHexString(c));
				else 
				sb.append("0"+Integer.toHexString(c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Names go in unencoded, e.g. names a,b with values "x y","1&2" give "a=x+y&b=1%262"; a null
	 * value throws NullPointerException.
	 */
	public static String toEncoded(Vector parameters, Vector values) 
	{
		String params = "";
		for (int i = 0; i < parameters.size(); i++) 
		{
			if (i > 0) 
			{
				params+="&";
			}
			params+=(String)parameters.elementAt(i);
			params+="=";
			params+= urlEncoder((String)values.elementAt(i));
		}
		return params;
	}

	public static String makePostRequest(
	String sessionid, 
	Vector parameters, 
	Vector values,
	String hostname,
	String path, 		
	HttpRequestResultListener listener 	
	)throws IOException
	{
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		try 
		{
			// Hostname and path are joined as given, so hostname carries the scheme; a non-HTTP
			// URL fails the cast.
			c = (HttpConnection) Connector.open(hostname+path);
			String params = toEncoded(parameters, values);
			// Set the request method and headers
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			c.setRequestProperty("Content-Length", ""+params.length());
			c.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
			c.setRequestProperty("Cookie", sessionid);
			os = c.openOutputStream();
				os.write(params.getBytes());  
				// Getting the response code will open the connection,
				// send the request, and read the HTTP response headers.
				// The headers are stored until requested.

				int status = c.getResponseCode();


				if (status != HttpConnection.HTTP_OK) {
					throw new IOException("HTTP response code: " + status);
				}

			// Open the response stream
			is = c.openInputStream();

				HttpResponse result = new HttpResponse(c.getType());

				if (result.contentType.startsWith("text/plain"))
				{
					// It's text. Read it.
					result.textData = readString(c, is);
					result.sessionID = "";
					// Builds sessionID from up to 100 header names joined with no separator,
					// stopping at the first index with no key; header values are not used.
					for (int i = 0; i < 100; i++)
					{
						String key = c.getHeaderFieldKey(i);
						if (key == null)
						{
				            break;
				          }
						else
						{
							result.sessionID+=key;
						}
						
					}
					
					listener.OnHttpResultAvailable(result);
					return null;
				}
				else
				{
					throw new IOException("Not supported content-type: " + result.contentType);
				}
		}
		catch (ClassCastException e){
		    // A ClassCastException is thrown if the URL doesn't
		    // reference an HTTP resources.
		    listener.OnHttpError("Class Cast Exception");
		    // Unlike the other branches, this one both notifies the listener and throws to the
		    // caller.
		    throw new IllegalArgumentException ("Not an HTTP URL");
		  }
		catch (IOException ioe)
		{
		  ioe.printStackTrace();
		  listener.OnHttpError("IOException");
		  return null;
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		  listener.OnHttpError(npe.toString());
		  return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		  listener.OnHttpError(e.toString());
		  return null;
		}
		finally{
		    if (is != null)
		      is.close();
		    if (os != null)
		      os.close();
		    if (c != null)
		      c.close();
		  }
	}
	/**
	 * Reads until Content-Length bytes arrive or the stream ends, so a short body gives only the
	 * bytes received; an unknown or zero length gives null.
	 */
	private static String readString(HttpConnection c, InputStream is)
	    throws IOException
	  {
	    int len = (int)c.getLength();
	    if (len > 0) {
	      int actual = 0;
	      int bytesread = 0;
	      byte[] data = new byte[len];
	      while ((actual != len) && (bytesread != -1)) {
	        bytesread = is.read(data, actual, len-actual);
	        if (bytesread != -1)
	          actual += bytesread;
	      }
	      return new String(data, 0, actual);
	     
	    } else
	      return null;
	  }	
	
}
