package com.peltelix.traindrivingsimulator.activity;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ConfigDownloadTask extends AsyncTask {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// Reads the text at the given URL; its first '#'-separated part becomes the game package.
	protected String downloadConfig(String... args) {
		InputStream input = null;
		try {
			URL url = new URL(args[0]);

			URLConnection connection = url.openConnection();
			connection.connect();

			input = new BufferedInputStream(url.openStream(), 8192);

			// Content is read in 1024-byte chunks; only the first count bytes of each read are
			// used.
			byte data[] = new byte[1024];

			String content = "";

			int count;

			while ((count = input.read(data)) != -1) {
				for (int i = 0; i < count; i++) {
					content += ((char) data[i]);
				}
			}

			// The text after the first '#' is split off but never used.
			String[] arrContent = content.split("#");

			if (arrContent.length > 0)
				SoundPlayer.gamePackage = arrContent[0];

			System.out.println("####################################################");
			System.out.println(SoundPlayer.gamePackage);
			System.out.println(content);
		} catch (Exception e) {
			// A failed download leaves the default package, which goes with the bundled picture.
			SoundPlayer.gamePackage = SoundPlayer.moreGamesPackage;
			Log.e("Error: ", e.toString());
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	// The update method used to display progress on the screen
	protected void reportProgress(String... args) {
	}

	protected void handleResult(String result) {
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The URL is the first parameter; execute passes it in an Object[].
		return downloadConfig((String) params[0]);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((String[]) values);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

}
