/*
 * Writes and deletes committee member rows through DatabaseHelper's helpers. open must be called
 * first, since db is null until then.
 */
package com.rallelin.alcon.db;

import android.content.Context;

public class CommitteeDbAdapter extends DatabaseHelper {

    public CommitteeDbAdapter(Context context) {
        super(context);
    }

    public void insertCommitteeMember(String name, String cell, String cell1, String email, String designation,
                                      String image, String id) {
        // Values bind in the column order given, and an existing id replaces the old row.
        insertOrReplace("committee_members", "name, cell, cell1, email, designation, image, id",
                name, cell, cell1, email, designation, image, id);
    }

    public void deleteCommitteeMember(String id) {
        deleteById("committee_members", id);
    }

    public void deleteAllCommitteeMembers() {
        // A null where clause deletes every row in the table.
        db.delete("committee_members", null, null);
    }
}
