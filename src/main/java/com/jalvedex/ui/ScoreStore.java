package com.jalvedex.ui;

import com.jalvedex.social.PPYLocalScore;

import java.util.ArrayList;
import java.util.List;

public final class ScoreStore extends DatabaseWrapper {
    protected ScoreStore(String dbName) {
        super(dbName);
    }

    public final void addScore(int score) {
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
        String cmd = "select score, utime from score order by score desc";
        if (limit > 0) {
            cmd += " limit " + limit;
        }

        Object[][] props = newQueryResult(cmd, null);
        List scores = new ArrayList(props.length);
        for (int i = 0; i < props.length; i++) {
            scores.add(new PPYLocalScore(StringUtils.intValue(props[i][0]), Long.parseLong((String)props[i][1])));
        }
        return scores;
    }
}
