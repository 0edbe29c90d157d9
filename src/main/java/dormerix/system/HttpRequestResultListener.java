/*
 * Callbacks through which HttpManager delivers a text response or an error message.
 */
package dormerix.system;

public interface HttpRequestResultListener
{
	void OnHttpResultAvailable(HttpResponse result);
	void OnHttpError(String err);
}
