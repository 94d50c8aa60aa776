/* Stand-in for the com.galderel HTTP library, which no registry serves: a target that shows the percent of an upload. */
package com.galderel.http.upload.progressaware;

public interface ProgressAware {
    /** Targets with the same id show the same thing, e.g. one recycled list view. */
    int getId();

    void setProgress(int progress);
}
