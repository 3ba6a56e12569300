package prireto.samsung.transform;

import android.content.Context;

/**
 * Adapter for the Popular list: rows drawn as RTLAdapter draws them, from Categories' posts.
 */
public class FollowAdapter extends RTLAdapter {

    public FollowAdapter(Context c, String[] in_items, String[] in_descs) {
        super(c, in_items, in_descs);
    }

    /**
     * Count, dates and file names come from Categories' statics, so the rows follow whichever feed
     * Categories last loaded.
     */
    @Override
    protected int count() {
        return Categories.count_items;
    }

    @Override
    protected String[] dates() {
        return Categories.post_date;
    }

    @Override
    protected String[] fileNames() {
        return Categories.fileNames;
    }
}
