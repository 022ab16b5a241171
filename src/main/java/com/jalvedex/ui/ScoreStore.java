/*
 * Stores local scores with their Unix time in a score table and reads them back, highest first, as
 * local score objects.
 */
package com.jalvedex.ui;

import com.jalvedex.social.PPYLocalScore;

import java.util.ArrayList;
import java.util.List;

public final class ScoreStore extends DatabaseWrapper {
    protected ScoreStore(String dbName) {
        super(dbName);
    }

    public final void addScore(int score) {
        // Seconds since the epoch, to match the integer utime column.
        long utime = System.currentTimeMillis() / 1000;
        update("insert into score (score, utime) values (?, ?)", score, utime);
    }

    @Override
    protected final void createInitialTables() {
        super.createInitialTables();
        createTable("create table if not exists score (score integer, utime integer)");
    }

    public final List listScores() {
        return listScores(-1);
    }

    public final List listScores(int limit) {
        String sql = "select score, utime from score order by score desc";
        // A limit of zero or less returns every row; a limit of 10 appends limit 10 to the query.
        if (limit > 0) {
            sql += " limit " + limit;
        }

        Object[][] rows = newQueryResult(sql, null);
        List scores = new ArrayList(rows.length);
        for (int i = 0; i < rows.length; i++) {
            // Each row comes back as objects: the score goes through intValue, and utime is parsed
            // from its string form.
            scores.add(new PPYLocalScore(StringUtils.intValue(rows[i][0]), Long.parseLong((String)rows[i][1])));
        }
        return scores;
    }
}
