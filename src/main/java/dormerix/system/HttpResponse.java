/*
 * Filled by HttpManager with the content type, text body and joined header names.
 */
package dormerix.system;

public class HttpResponse
{
	public int statusCode;
	public String contentType;
	public String textData;
	public String sessionID;
	public HttpResponse(String type)
	{
		contentType = type;
	}
}
