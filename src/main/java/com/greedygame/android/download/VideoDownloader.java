package com.greedygame.android.download;

import com.b.a.a.k;
import com.b.a.a.n;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.VolleyManager;
import com.greedygame.android.util.FileUtils;

import java.io.File;

/**
 * Downloads a video at default priority into the unit directory under the file name taken from its
 * url.
 */
public class VideoDownloader {

    private DownloadRequest request;
    private k.a errorHandler;
    private k.b<byte[]> responseHandler;
    private String url;

    public VideoDownloader(String url) {
        this.url = url;
        initHandlers();
    }

    private void initHandlers() {
        responseHandler = new VideoResponseHandler();
        errorHandler = new VideoErrorHandler();
    }

    public void download() {
        request = new DownloadRequest(url, errorHandler);
        request.setResponseHandler(responseHandler);
        VolleyManager.getInstance().add(request);
    }

    class VideoResponseHandler implements k.b<byte[]> {

        @Override
        public void a(byte[] response) throws Exception {
            String filePath = null;
            String fileName = FileUtils.getFileName(url);
            filePath = UnitManager.getInstance().getFilePath(fileName);
            Logger.getInstance().info("[9.8.1]Video Downloaded");
            try {
                FileUtils.saveBytesToFile(response, filePath);
            } catch (Exception e) {
                // A failed write removes the partial file; nothing is reported to any caller.
                FileUtils.deleteRecursively(new File(filePath));
            }
        }
    }

    class VideoErrorHandler implements k.a {

        @Override
        public void a(n error) {
            Logger.getInstance().logError("[9.8.2]Error Video Download", error);
        }
    }

}
