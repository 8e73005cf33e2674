/*
 * Replacement for es.voghdev.pdfviewpager.library.remote.DownloadFile (pdfviewpager 1.1.2, which
 * no package registry serves): what a RemotePDFViewPager tells about its download.
 */
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    /** Called on the main thread. */
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
