/*
 * Sends the local score list to a server on a thread of its own and reads back a few values.
 * `submit` builds the request, a list of name=value fields each ending in a form feed, with a
 * checksum field last, then starts `run`. `run` posts it, reads the reply into a static body and,
 * on HTTP 200, extracts fields into static strings. `run` reports to the listener: 0 when the
 * exchange completed, -1 on an I/O failure, or 2 after `cancel`. The `srl` value from one reply is
 * sent back in the next request.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreUploader implements Runnable
{
    private Thread thread;
    private Listener listener;
    private String payload;
    
    // All possible fields to send to server
    public static final String[] fieldNames =
    {
        "v=", "srl=", "m=", "gn=", "gv=", "ng=", "usr=", "pwd=", "lang=",
        "n", "l", "d", "s", "key="
    };
    
    // Server url
    public static String serverUrl;
    
    // User-Agent header value
    public static String userAgent;
    
    // Digit substitution table for the checksum
    public static final int[] digitMap =
    {
        8, 9, 0, 1, 2, 3, 4, 5, 6, 7
    };
    
    
    // The entire response of the server
    private static String responseBody;
    
    // Code of the last response of the server
    public static int responseCode;
    
    // Value of pos= in the response
    public static String positionText;
    
    // Value of srl= in the response, sent back with the next request
    public static String srlValue;
    
    // Value of infLogin= in the response
    public static String loginInfoText;
    
    // Value of infHelp= in the response
    public static String helpInfo;
    
    
    // HTTP connection
    public HttpConnection connection;
    
    // Request stream
    public DataOutputStream requestWriter;
    
    /**
     * This buffer and `secondaryWriter` are only ever closed, in `cancel`.
     */
    public ByteArrayOutputStream responseBuffer;
    
    public DataOutputStream secondaryWriter;
    
    /**
     * Set by `cancel` from another thread; `run` checks it after each stage so that a failure
     * caused by cancelling reports 2 instead of -1.
     */
    public boolean cancelled;
    
    public ScoreUploader(Listener listener)
    {
        connection = null;
        this.listener = listener;
    }
    
    public final void run()
    {
        OutputStream outStream = null;
        InputStream inStream = null;
        cancelled = false;
        
        try
        {
            connection = (HttpConnection)Connector.open(serverUrl);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Content-Language", GameState2.pageLines[46]);
            outStream = connection.openOutputStream();
            requestWriter = new DataOutputStream(outStream);
            // `writeUTF` sends a two-byte length prefix followed by the string in modified UTF-8.
            requestWriter.writeUTF(new String(payload.getBytes("UTF-8"), "UTF-8"));
            requestWriter.close();
            requestWriter = null;
        }
        catch (Exception ex)
        {
            if (cancelled)
            {
                listener.onResult(2);
                return;
            }
            try
            {
                if (outStream != null)
                {
                    outStream.close();
                }
                connection.close();
            }
            catch (Exception ex2) {}
            if (cancelled)
            {
                listener.onResult(2);
                return;
            }
            listener.onResult(-1);
            return;
        }
        if (cancelled)
        {
    		listener.onResult(2);
            return;
        }
        try
        {
            inStream = connection.openInputStream();
            responseCode = connection.getResponseCode();
            StringBuffer buffer = new StringBuffer();
            int byteRead;
			long length;
			// With a known length, exactly that many reads are made, and a read returning -1 adds
			// nothing. Otherwise reading continues to end of stream.
			if ((length = connection.getLength()) != -1L)
			{
				int index = 0;
				while (index < length)
				{
					if ((byteRead = inStream.read()) != -1)
					{
						buffer.append((char)byteRead);
					}
					index++;
				}
			}
			else
			{
				while ((byteRead = inStream.read()) != -1)
				{
					buffer.append((char)byteRead);
				}
			}
			// The characters, one per byte read, are turned back into bytes with the platform
			// default encoding and then decoded as UTF-8.
			responseBody = new String(buffer.toString().getBytes(), "UTF-8");
			inStream.close();
			connection.close();
			// Fields are parsed only for code 200. Other codes still end in `onResult(0)`, with
			// `responseCode` holding the code.
			if (responseCode == 200)
			{
				positionText = extractField("pos=");
				srlValue = extractField("srl=");
				loginInfoText = extractField("infLogin=");
				helpInfo = extractField("infHelp=");
			}
		}
		catch (Exception ex)
		{
			try
			{
				if (inStream != null)
				{
					inStream.close();
				}
				connection.close();
			}
			catch (Exception ex2) {}
			if (cancelled)
			{
				listener.onResult(2);
				return;
			}
			listener.onResult(-1);
			return;
		}
		listener.onResult(0);
	}
    
    /**
     * The request text is built on the caller's thread, and each call starts a new thread.
     */
    public final void submit(Vector entries, String username, String password, String languageCode)
    {
        payload = buildRequest(entries, username, password, languageCode);
        thread = new Thread(this);
        thread.start();
    }
    
    public final void cancel()
	{
		// Set before closing so that `run`, whose blocked I/O fails once the connection closes,
		// reports 2.
		cancelled = true;
		try
		{
			if (connection != null)
			{
				connection.close();
				connection = null;
				if (requestWriter != null)
				{
					requestWriter.close();
					requestWriter = null;
				}
				if (secondaryWriter != null)
				{
					secondaryWriter.close();
					secondaryWriter = null;
				}
				if (responseBuffer != null)
				{
					responseBuffer.close();
					responseBuffer = null;
				}
			}
		}
		catch (Exception _ex)
		{
		}
	}
    
    /**
     * Returns the text between the first occurrence of the field name and the next form feed, or
     * the end of the body; returns null when the name is absent. Example: "pos=5\fsrl=x" gives "5"
     * for "pos=".
     */
    private static String extractField(String fieldName)
    {
        int startIdx = responseBody.indexOf(fieldName);
        int endIdx = responseBody.indexOf('\f', startIdx);
        if (startIdx == -1)
        {
            return null;
        }
        if (endIdx == -1)
        {
            endIdx = responseBody.length();
        }
        return responseBody.substring(startIdx + fieldName.length(), endIdx);
    }
    
    private static String buildRequest(Vector entries, String userId, String password, String langCode)
    {
        StringBuffer writer = new StringBuffer();
        // Counts leading entries up to the first one with a score of zero or less; only those are
        // sent.
        int scoreCount = 0;
        
        for (int i = 0; i < entries.size(); i++)
        {
            HighScore entry = (HighScore)entries.elementAt(i);
            if (entry.score <= 0)
                break;
            scoreCount++;
        }
        
        
        // Write static params
        writer.append(fieldNames[0]);
        // The version 11 written here matches the one passed to `checksum`.
        writer.append(11);
        writer.append('\f');

        // Echoes the `srl` value from the last successful reply.
        if (srlValue != null)
        {
            writer.append(fieldNames[1]);
            writer.append(srlValue);
        }
        else
        {
            writer.append("srl=\000");
        }

        writer.append('\f');

        writer.append(fieldNames[2]);
        writer.append(GameState2.phoneModel);
        writer.append('\f');
        writer.append(fieldNames[3]);
        writer.append(GameState2.gameName);
        writer.append('\f');
        writer.append(fieldNames[4]);
        writer.append(GameState2.gameVersion);
        writer.append('\f');
        writer.append(fieldNames[5]);
        writer.append(scoreCount);
        writer.append('\f');
        writer.append(fieldNames[6]);
        writer.append(userId);
        writer.append('\f');
        writer.append(fieldNames[7]);
        writer.append(password);
        writer.append('\f');
        writer.append(fieldNames[8]);
        writer.append(langCode);
        writer.append('\f');
        
        for (int i = 0; i < scoreCount; i++)
        {
            HighScore entry = (HighScore)entries.elementAt(i);
            writer.append(fieldNames[9]);
            writer.append(i);
            writer.append("=");

            String text = entry.playerName;

            // An empty name is sent as three spaces.
            if (text.length() == 0)
            {
                text = "   ";
            }
            writer.append(text);
            writer.append('\f');
            writer.append(fieldNames[11]);
            writer.append(i);
            writer.append("=");
            writer.append("-99");
            writer.append('\f');
            writer.append(fieldNames[10]);
            writer.append(i);
            writer.append("=");
            // A level of -1 is sent as 0.
            if (entry.level != -1)
            {
                writer.append(entry.level);
            }
            else
            {
                writer.append(0);
            }
            writer.append('\f');
            writer.append(fieldNames[12]);
            writer.append(i);
            writer.append("=");
            writer.append(entry.score);
            writer.append('\f');
        }
        
        // Get a checksum of the string
        String check = checksum(writer.toString(), 11);
        // The key is computed over everything before it and is appended last, so it is not part of
        // its own sum.
        writer.append(fieldNames[13]);
        writer.append(check);
        writer.append('\f');
        
        return writer.toString();
    }
    
    /**
     * Sums the character codes, then for each decimal digit of the sum appends `digitMap[d]`
     * followed by the digit, adding both to `checksumBase`. That total is prefixed, with an extra
     * '0' when below 100. Example: sum 12 gives "9102" and a total of 12, so the result is
     * "0129102". Version 12 also adds a parity prefix. Empty or null text returns null.
     */
    private static String checksum(String text, int version)
    {
        int checksumBase = 0;
        char[] chars = null;
        StringBuffer buffer = new StringBuffer();
        String str = "";
        char[] chars2 = null;
        int sum = 0;
        int digit;
    
		if (text != null)
		{
			if (text.length() > 0)
			{
				chars = text.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					sum = chars[index] + sum;
				}
				str += sum;
				chars2 = str.toCharArray();
				for (int index = 0; index < chars2.length; index++)
				{
					// The digit's value is taken from its character code, giving 0..9 for the
					// non-negative sum.
					digit = chars2[index] - 48;
					buffer.append(digitMap[digit]);
					checksumBase = checksumBase + digitMap[digit];
					buffer.append(chars2[index]);
					checksumBase = checksumBase + digit;
				}
				buffer.insert(0, checksumBase);
				if (checksumBase < 100)
				{
					buffer.insert(0, '0');
				}
				if (version == 12)
				{
					if (checksumBase % 2 == 0)
					{
						buffer.insert(0, '1');
					}
					else
					{
						buffer.insert(0, '0');
					}
				}
				return buffer.toString();
			}
		}
		else
		{
			return null;
		}
        return null;
    }
}
