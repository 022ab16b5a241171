/*
 * Runs one request in the background and returns an integer status. Image requests are sent
 * through PhotoSaver.contentFromPOSTImage and its response bytes are stored. Every other request
 * is fetched with an HttpURLConnection and decoded according to its Content-Encoding. The body is
 * then either written to the request's save file through a ".tmp" sibling or buffered in memory
 * and passed to setData. cancelTask only sets a flag. The in-memory read loop stops when it sees
 * that flag, and doInBackground replaces whatever result it reached with -4 if the flag is set
 * when it finishes.
 */
package com.jalvedex.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class DownloadTask extends UrlRequestTask {
    /**
     * Set only by cancelTask and never reset here. It is checked before each read of the in-memory
     * loop and once more just before doInBackground returns.
     */
    private boolean cancelled = false;

    public DownloadTask(UrlRequest request, UrlRequestTask.Delegate delegate)
    {
        super(request,delegate);
    }

    public DownloadTask(UrlRequest request)
    {
        super(request);
    }

    /**
     * Picks the decoder by a case-insensitive substring match on the Content-Encoding, so "GZIP"
     * or "x-gzip" both select GZIPInputStream. gzip is tested before deflate, and a null or
     * unrecognised encoding returns the connection stream undecoded.
     */
    private static InputStream getInputStream(HttpURLConnection httpConn, String contentEncoding) throws IOException {
        InputStream stream = httpConn.getInputStream();
        if (contentEncoding !=null && contentEncoding.toLowerCase().contains("gzip")) {
            stream = new GZIPInputStream(stream);
        } else if (contentEncoding !=null && contentEncoding.toLowerCase().contains("deflate")) {
            stream = new InflaterInputStream(stream);
        }
        return stream;
    }

    @Override
    public final void cancelTask()
    {
        cancelled = true;
    }

    /**
     * Returns the HTTP status code on completion, or -1 on a connection error,
     * -2 if saving to the file failed, -3 if reading the data failed and -4 if cancelled.
     */
    @Override
    protected final Integer doInBackground(Object... params)
    {
        int code;
        if (this.request instanceof ImageRequest)
        {
            ImageRequest imageRequest = (ImageRequest)this.request;
            byte[] responseData = PhotoSaver.contentFromPOSTImage(imageRequest.getUrl(), imageRequest.getParams(), imageRequest.getData(), imageRequest.getFormat());
            setData(responseData);

            // A null response maps to 0, which is none of the documented codes. Any non-null
            // array, even an empty one, maps to 200.
            code = 0;
            if (null != responseData)
            {
                code = HttpURLConnection.HTTP_OK;
            }
        }
        else
        {
            try
            {
                URL url = this.request.getUrl();
                // Reset because both read loops add each chunk's size to this field rather than
                // assigning it.
                this.dataLength = 0L;
                File saveFile = this.request.getSaveFile();
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                // The session header is sent only when a session key exists.
                if (Session.getInstance().getSessionKey() != null)
                    connection.setRequestProperty("social-sid", Session.getInstance().getSessionKey());
                // Only gzip is advertised, although getInputStream can also decode a deflate
                // response.
                connection.setRequestProperty("Accept-Encoding", "gzip");
                // 45 seconds limits only the connect phase; no read timeout is set here.
                connection.setConnectTimeout(45000);
                connection.setInstanceFollowRedirects(true);
                connection.connect();

                code = connection.getResponseCode();
                String contentEncoding = connection.getContentEncoding();

                // Any status other than 200, including other 2xx codes, becomes the result
                // unchanged, and no data is stored.
                if (code != HttpURLConnection.HTTP_OK)
                {
                    ButtonDialog.Builder.debugWarn("get html failed %s, %d", this.request, code);
                    connection.disconnect();
                }
                else
                {
                    // Records the URL the connection ended at, which can differ from the request
                    // URL once redirects have been followed.
                    setRedirectUri(connection.getURL());
                    byte [] buffer= new byte[1024];

                    if (saveFile != null)
                    {
                        // download into a temporary file, then move it over the target
                        File tmpFile = new File(saveFile.getAbsolutePath() + ".tmp");
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        boolean saved = false;
                        try
                        {

                            inputStream = getInputStream(connection, contentEncoding);
                            outputStream = new FileOutputStream(tmpFile);
                            int read;
                            while (true){
                                read = inputStream.read(buffer);
                                if(read == -1)break;
                                this.dataLength += read;
                                outputStream.write(buffer, 0, read);
                            }
                            // The rename replaces the old target where it can; only if it fails
                            // is the old target removed first, because renameTo may fail when the
                            // destination exists. If the rename still fails, the result is -2.
                            saved = tmpFile.renameTo(saveFile);
                            if (!saved)
                            {
                                FileUtils.deleteFile(saveFile);
                                saved = tmpFile.renameTo(saveFile);
                            }
                        }
                        catch(Exception e)
                        {
                            ButtonDialog.Builder.debugWarn(e, "Failed to save to file %s", saveFile);
                            saved = false;
                        }
                        finally
                        {
                            FileUtils.close(inputStream);
                            FileUtils.close(outputStream);
                            // After a successful rename the ".tmp" path no longer exists; after a
                            // failure this removes the partial download.
                            FileUtils.deleteFile(tmpFile);
                        }
                        if (saved)
                        {
                            // The length is read back from the saved file, not taken from the
                            // running byte count.
                            setDataLength(saveFile.length());
                            code = HttpURLConnection.HTTP_OK;
                        }
                        else
                        {
                            setDataLength(-1L);
                            code = -2;
                        }
                    }
                    else
                    {
                        InputStream inputStream = null;
                        ByteArrayOutputStream outputStream = null;
                        boolean complete = false;

                        try
                        {
                            inputStream = getInputStream(connection,contentEncoding);
                            // Content-Length only sizes the initial buffer. With gzip it is the
                            // compressed size, and when it is unknown (-1) or 0 the buffer starts
                            // at 1024 bytes and grows as needed.
                            outputStream = new ByteArrayOutputStream(connection.getContentLength() > 0 ? connection.getContentLength() : 1024);
                            int read;
                            while (!cancelled){
                                read = inputStream.read(buffer);
                                if(read == -1)break;
                                this.dataLength += read;
                                outputStream.write(buffer, 0 ,read);
                            }
                            // Leaving the loop because of cancellation keeps complete false, so
                            // partial data is never stored.
                            if(false == cancelled)complete = true;
                        }
                        catch(Exception e)
                        {
                            ButtonDialog.Builder.debugWarn(e, "Failed to get data from %s", url);
                            complete = false;
                        }
                        finally
                        {
                            FileUtils.close(inputStream);

                            FileUtils.close(outputStream);
                        }
                        if (complete)
                        {
                            // toByteArray still works after the stream was closed in the finally
                            // block, because closing a ByteArrayOutputStream has no effect.
                            setData(outputStream.toByteArray());
                            code = HttpURLConnection.HTTP_OK;
                        }
                        else
                        {
                            setDataLength(-1L);
                            code = -3;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                ButtonDialog.Builder.debugWarn("http connection failed: %s", e);
                // -1 covers failures outside the body handling, such as opening, connecting or
                // reading the status. Read and save errors on the body are caught inside and
                // mapped to -3 or -2.
                code = -1;
            }
        }

        // Cancellation overrides every other outcome, including a completed 200, the file path and
        // the image path.
        if(cancelled){
            code = -4;
        }

        return code;
    }
}
