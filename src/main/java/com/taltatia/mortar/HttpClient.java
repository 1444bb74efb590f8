/*
 * Runs one HTTP GET, POST or HEAD request on a background thread and leaves the outcome in public
 * fields for the caller to poll. HttpRequest starts the thread. The thread checks the method, adds
 * the newline-separated "key:value" headers and writes any POST body. It then fills ResponseCode,
 * Result and ReturnedHeaders from the status code, the body and every response header line.
 * IsFinished is written last on each path, and each failure leaves Result as an empty array.
 * getExceptionString formats a throwable and its cause chain for the log lines.
 */
package com.taltatia.mortar;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class HttpClient 
{		
	/**
	 * Volatile, so a polling thread that sees true also sees the Result, ResponseCode and
	 * ReturnedHeaders written before it on the request thread.
	 */
	public volatile boolean IsFinished = false;
	private boolean MarkForDelete = false;
	/**
	 * Holds the requestPointer argument unchanged; it is set only once the thread runs, not when
	 * HttpRequest returns.
	 */
	public long RequestPointer;
	public byte[] Result;
	public int ResponseCode;
	/**
	 * Lines of the form "key: value" joined by "\n", with no trailing newline.
	 */
	public String ReturnedHeaders;
	private Thread requestThread;
	
	public void FinishedCopyingDataJNI(){
		MarkForDelete = true;
	}
	
	/**
	 * Returns as soon as the thread is started; all work and every error happen on that thread and
	 * are reported only through the public fields and the log.
	 */
	public void HttpRequest(final String requestType, final String url, final String headers,  final byte[] postBuffer, final long requestPointer,final int networkTimeOutSeconds) 
	{
		requestThread = new Thread() {
		public void run() {
		try 
		{
			RequestPointer = requestPointer;
			
			String[] headersArray = null;
			if (headers != null)
			{
				// Dropping "\r" makes "A:1\r\nB:2" and "A:1\nB:2" both split into ["A:1","B:2"];
				// blank lines left by the split are skipped below.
				headersArray = headers.replaceAll("\r", "").split("\n");
			}
			
			if (!(requestType.equals("GET") ||
				  requestType.equals("POST") ||
				  requestType.equals("HEAD")))
			{
				// Thrown here and caught by the outer handler, so an unknown method ends with an
				// empty Result and IsFinished set, like any other failure.
				throw(new Exception("Supplied requestType was neither 'GET', 'POST' or 'HEAD', but was " + requestType));
			}
			
			HttpURLConnection conn =
		 	  (HttpURLConnection) new URL(url).openConnection();		
			
			// This is a static setting, so it applies to every HttpURLConnection in the process,
			// not just this one.
			HttpURLConnection.setFollowRedirects(true);			
			// Seconds become milliseconds, so 30 gives 30000; only the connect phase is limited,
			// and no read timeout is set here.
			conn.setConnectTimeout(networkTimeOutSeconds * 1000);
			conn.setRequestMethod(requestType);		
			
			if (headersArray != null)
			{
				for (String header : headersArray)
				{
					if (header == null || header.equals(""))
					{
						continue;
					}
					else
					{
						// The limit of 2 keeps later colons in the value, so "Date:12:00" gives
						// key "Date" and value "12:00"; a space after the colon stays in the
						// value.
						String[] headerSplit = header.split(":", 2);
						
						if (headerSplit.length != 2)
						{
							// One bad line aborts the whole request rather than skipping that
							// header.
							throw(new Exception("Supplied header was not in correct format 'key:value', but was '" + header + "'"));
						}
						else if (headerSplit[0].length() == 0 ||
							     headerSplit[1].length() == 0)
						{
							throw(new Exception("Supplied header resulted in a null key and/or value. Supplied header was '" + header + "'"));
						}
						else
						{
							conn.addRequestProperty(headerSplit[0], headerSplit[1]);
						}
					}
				}
			}
			
			// The body is sent before the response code is read. If opening or writing the stream
			// fails, the thread stops early with an empty Result and IsFinished set, and the
			// finally block still closes any stream that was opened.
			if (requestType.equals("POST"))
			{
				conn.setDoOutput(true);
				OutputStream out = null;
				try
				{
					out = conn.getOutputStream();
					out.write(postBuffer);
				}
				catch (Exception ex)
				{
					Log.w("taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + url);
					Log.w("taltatia.Mortar.Exception", getExceptionString(ex, true));
					
					Result = new byte[0];
					IsFinished = true;
					return;
				}
				finally
				{
					if (out != null)
					{
						try
						{
							out.close();
						}
						catch (Exception ex)
						{
							Log.w("taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + url);
							Log.w("taltatia.Mortar.Exception", getExceptionString(ex, true));
						}
					}
				}
			}
					
			
			if (conn instanceof HttpURLConnection) 
			{ 
				// Reading the code is what sends a GET or HEAD request and waits for the reply.
				ResponseCode = conn.getResponseCode();
			} 
			else 
			{         
				Log.e("HTTP request", "error - not a http request!");   
			} 
	
			
			
			InputStream in ;
			// For codes of 400 and up the body comes from the error stream, so a 404 page lands in
			// Result just like a 200 body.
			if (ResponseCode >= 400)
			{
				in = conn.getErrorStream();				
			}
			else
			{
				in = conn.getInputStream();
			}
			
		    BufferedInputStream bis = new BufferedInputStream(in); 
	
		    // Starts with 50 bytes and grows as bytes are appended one at a time from the buffered
		    // stream.
		    ByteArrayBuffer baf = new ByteArrayBuffer(50);
		    int current = 0; 
		    while ((current = bis.read()) != -1) 
		    { 
		       baf.append((byte) current); 
		    }		  
	
		    Result = baf.toByteArray();
		    bis.close();
		    
		    // Index 0 can be the status line, which has a null key, so it shows up as "null:
		    // HTTP/1.1 200 OK". Every header line counts, so a name that repeats, such as
		    // Set-Cookie, is listed once per line.
		    int size = 0;
		    // Counts header lines up to the first index where both key and value are null; a
		    // status line plus three headers gives a size of 4.
		    while (conn.getHeaderFieldKey(size) != null || conn.getHeaderField(size) != null)
		    {
		    	size++;
		    }
		    ReturnedHeaders = new String();
		    for  (int i = 0; i<size; i++)
		    {
		    	String k = conn.getHeaderFieldKey(i);
		    	String v = conn.getHeaderField(i);


		    	if (k == null && v == null)
		    	{
		    		break;
		    	}

		    	ReturnedHeaders += k + ": " + v;

		    	// A separator goes only between entries, so the last line has no trailing newline.
		    	if (i < size-1)
		    	{
		    		ReturnedHeaders += "\n";
		    	}
		    }
		    
		    
		    IsFinished = true;
		} 
		catch (SocketTimeoutException ex)
		{
			// A timeout is logged with its own message but ends the same way as other failures:
			// empty Result, IsFinished true.
			Log.w("taltatia.Mortar.Exception", "Timeout when doing " + requestType + " with url: " + url);
			Log.w("taltatia.Mortar.Exception", getExceptionString(ex, true));
			
			Result = new byte[0];
			IsFinished = true;
		}
		catch (Exception ex)
		{
			Log.w("taltatia.Mortar.Exception", "Exception thrown doing " + requestType + " from url: " + url);
			Log.w("taltatia.Mortar.Exception", getExceptionString(ex, true));
			
			Result = new byte[0];
			IsFinished = true;
		}
		}
	};
	requestThread.start();
	}		
	
	
	/**
	 * Produces the class name, a "message:" line, the stack frames if getStackTrace is true, and
	 * then each cause, recursively, nested one tab deeper.
	 */
	public static String getExceptionString(Throwable t, boolean getStackTrace)
	{
		StringBuffer sb = new StringBuffer();
		
		getExceptionString_Internal(t, getStackTrace, "", "\t", sb);
		
		return sb.toString();
	}
	
	/**
	 * Each nested cause gets one more indent in its prefix. A cause at depth 1 prints its lines
	 * after "\t" and its frames after "\t\t". The class-name line follows "caused by: " directly,
	 * with no prefix of its own.
	 */
	protected static void getExceptionString_Internal(Throwable t, boolean getStackTrace, String prefix, String indent, StringBuffer sb)
	{
		// name of class, and error message
		sb.append(t.getClass().getName()).append("\n");	
		sb.append(prefix);
		sb.append("message: " + t.getMessage()).append("\n");
		
		if (getStackTrace == true)
		{		
			sb.append(prefix);
			sb.append("stack trace:").append("\n");
		
			StackTraceElement[] stackTrace = t.getStackTrace();
			for (int i = 0; i < stackTrace.length; ++i)
			{
				sb.append(prefix);
				sb.append(indent);
				sb.append("at ");
				sb.append(stackTrace[i].toString());
				sb.append("\n");
			}
		}
		
		Throwable cause = t.getCause();
		if (cause != null)
		{
			sb.append(prefix);
			sb.append("caused by: ");
			getExceptionString_Internal(cause, getStackTrace, prefix + indent, indent, sb);
			sb.append("\n");
		}
	}
	
	
}
