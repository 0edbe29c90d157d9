/*
 * Collects POST parameters in parallel name and value vectors and sends them on a new thread, so
 * execute returns at once. run passes url as the host part and method as the path, so the request
 * goes to url followed by method.
 */
package dormerix.system;

import java.util.Vector;

public class HttpRequest implements Runnable{
	public String url;
	public String sessionID;
	public Vector parameters;
	public Vector values;
	public String method;
	private HttpRequestResultListener listener;
	public HttpRequest(String __sessionID, String __url, String __method)
	{
		sessionID = __sessionID;
		parameters = new Vector();
		values = new Vector();
		url = __url;
		method = __method;
	}
	public void addParam(String name, String value)
	{
		parameters.addElement( name );
		values.addElement( value );
	}
	public void execute(HttpRequestResultListener __listener)
	{
		listener = __listener;
		Thread t = new Thread( this );
		t.start();
	}
	public void run()
	{
		try
		{
			HttpManager.makePostRequest(sessionID, parameters, values, url, method, listener);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
