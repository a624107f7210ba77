package com.valvirio.android_googleplay.dq1_gp;

/**
 * Stand-in for the download service behind BootActivity.downloader, which can't be had here.
 * start() reports the data ready at once (downloadState 1). When the system property
 * "dq1.download.unreachable" is "true" it acts as if the service could not be reached: it posts
 * DownloadErrorRunnable (the retry / exit dialog) to the UI thread instead.
 */
class Downloader {
   static final String UNREACHABLE = "dq1.download.unreachable";

   void start(BootActivity activity) {
      if (Boolean.getBoolean(UNREACHABLE)) {
         activity.runOnUiThread(new DownloadErrorRunnable(activity));
      } else {
         activity.downloadState = 1;
      }
   }
}
