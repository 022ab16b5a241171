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

/**
 * Downloads one request in the background, either by POSTing an image, streaming into the
 * request's save file or buffering the body in memory, and reports the outcome as the integer
 * result.
 */
public final class DownloadTask extends UrlRequestTask {
    private boolean cancelled = false;

    public DownloadTask(UrlRequest paramUrlRequest, UrlRequestTask.Delegate paramDelegate)
    {
        super(paramUrlRequest,paramDelegate);
    }

    public DownloadTask(UrlRequest paramUrlRequest)
    {
        super(paramUrlRequest);
    }

    /**
     * Wraps the raw stream according to the response's Content-Encoding, matched
     * case-insensitively by substring; a null or unrecognized encoding returns the stream
     * unchanged.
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
        // Only sets a flag; the in-memory read loop checks it between reads, and doInBackground
        // turns any result into -4 once it is set.
        cancelled = true;
    }

    /**
     * Returns the HTTP status code on completion, or -1 on a connection error,
     * -2 if saving to the file failed, -3 if reading the data failed and -4 if cancelled.
     */
    @Override
    protected final Integer doInBackground(Object... arrayOfObject)
    {
        int k;
        // Image requests bypass the HTTP path entirely: a non-null result counts as 200, a null
        // one yields 0.
        if (this.request instanceof ImageRequest)
        {
            ImageRequest localImageRequest = (ImageRequest)this.request;
            byte[] arrayOfByte = PhotoSaver.contentFromPOSTImage(localImageRequest.getUrl(), localImageRequest.getParams(), localImageRequest.getData(), localImageRequest.getFormat());
            setData(arrayOfByte);

            k = 0;
            if (null != arrayOfByte)
            {
                k = 200;
            }
        }
        else
        {
            try
            {
                URL localURL = this.request.getUrl();
                // Reset so a reused task does not add this transfer's bytes to a previous count.
                this.dataLength = 0L;
                File localFile = this.request.getSaveFile();
                HttpURLConnection localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
                if (Session.getInstance().getSessionKey() != null)
                    localHttpURLConnection.setRequestProperty("social-sid", Session.getInstance().getSessionKey());
                // Only gzip is advertised, but getInputStream also unwraps deflate if the server
                // sends it anyway.
                localHttpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                localHttpURLConnection.setConnectTimeout(45000);
                localHttpURLConnection.setInstanceFollowRedirects(true);
                localHttpURLConnection.connect();

                k = localHttpURLConnection.getResponseCode();
                String contentEncoding = localHttpURLConnection.getContentEncoding();

                // Any status other than 200, including other 2xx codes, returns that code and
                // reads no body.
                if (k != 200)
                {
                    ButtonDialog.Builder.debugWarn("get html failed %s, %d", this.request, k);
                    localHttpURLConnection.disconnect();
                }
                else
                {
                    // With redirects followed, getURL reports the final location rather than the
                    // requested one.
                    setRedirectUri(localHttpURLConnection.getURL());
                    byte [] buffer= new byte[1024];

                    if (localFile != null)
                    {
                        // download into a temporary file, then move it over the target
                        File localFile2 = new File(localFile.getAbsolutePath() + ".tmp");
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        boolean bool = false;
                        try
                        {

                            inputStream = getInputStream(localHttpURLConnection, contentEncoding);;
                            outputStream = new FileOutputStream(localFile2);
                            int i;
                            // This loop never checks the cancelled flag, so a file download runs
                            // to the end; cancellation only changes the returned code to -4.
                            while (true){
                                i = inputStream.read(buffer);
                                if(i == -1)break;
                                this.dataLength += i;
                                outputStream.write(buffer, 0, i);
                            }
                            // The rename replaces the old target where it can; only if it fails
                            // is the old target removed first, because renameTo may fail when the
                            // destination exists. If the rename still fails, the result is -2.
                            bool = localFile2.renameTo(localFile);
                            if (!bool)
                            {
                                FileUtils.deleteFile(localFile);
                                bool = localFile2.renameTo(localFile);
                            }
                        }
                        catch(Exception localException2)
                        {
                            ButtonDialog.Builder.debugWarn(localException2, "Failed to save to file %s", localFile);
                            bool = false;
                        }
                        finally
                        {
                            FileUtils.close(inputStream);
                            FileUtils.close(outputStream);
                            // Removes the temporary file on every path; after a successful rename
                            // it no longer exists under that name.
                            FileUtils.deleteFile(localFile2);
                        }
                        if (bool)
                        {
                            // The length is read back from the renamed file rather than taken from
                            // the byte counter.
                            setDataLength(localFile.length());
                            k = 200;
                        }
                        else
                        {
                            setDataLength(-1L);
                            k = -2;
                        }
                    }
                    else
                    {
                        InputStream inputStream = null;
                        ByteArrayOutputStream outputStream = null;
                        boolean bool = false;

                        try
                        {
                            inputStream = getInputStream(localHttpURLConnection,contentEncoding);;
                            // Content-Length is -1 when unknown and refers to the encoded size
                            // when compressed, so it is only a starting capacity; 1024 is the
                            // fallback.
                            outputStream = new ByteArrayOutputStream(localHttpURLConnection.getContentLength() > 0 ? localHttpURLConnection.getContentLength() : 1024);
                            int i;
                            while (!cancelled){
                                i = inputStream.read(buffer);
                                if(i == -1)break;
                                this.dataLength += i;
                                outputStream.write(buffer, 0 ,i);
                            }
                            // Leaving the loop because of cancellation keeps bool false, so
                            // partial data is never stored.
                            if(false == cancelled)bool = true;
                        }
                        catch(Exception localException1)
                        {
                            ButtonDialog.Builder.debugWarn(localException1, "Failed to get data from %s", localURL);
                            bool = false;
                        }
                        finally
                        {
                            FileUtils.close(inputStream);

                            FileUtils.close(outputStream);
                        }
                        if (bool)
                        {
                            setData(outputStream.toByteArray());
                            k = 200;
                        }
                        else
                        {
                            setDataLength(-1L);
                            k = -3;
                        }
                    }
                }
            }
            catch(Exception localException)
            {
                ButtonDialog.Builder.debugWarn("http connection failed: %s", localException);
                k = -1;
            }
        }

        // Applied last so cancellation wins over every other outcome, including a completed
        // download.
        if(cancelled){
            k = -4;
        }

        return k;
    }
}
