package com.wellafen.storage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One save slot. toString and the String constructor are inverses over 13 ";"-separated tokens.
 */
public final class SaveSlot {

    /**
     * Seconds are the finest unit kept, so a date loses its milliseconds after a save and reload.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    private Date savedDate;               // 저장된 날짜/시간
    private String savedText;             // 포맷된 저장 날짜 문자열
    private int level;                    // 현재 진행 중인 레벨
    private int coins;                    // 보유 코인
    private int score;                    // 현재 점수
    private int[] levelStars = new int[5]; // 각 레벨별 별 획득 수 (0~3)
    private int[] items = {1, 0, 0, 0};   // 아이템 개수
    private int[] flags = new int[14];    // levelStars/items로 재구성되는 flat 배열

    public SaveSlot() {
        // 신규 슬롯: 현재 시간으로 저장 날짜 설정
        savedDate = new Date();
        savedText = dateFormat.format(savedDate);
        // Only a brand-new slot starts with 300 coins. A slot parsed from a string keeps 0 unless
        // the coins token parses.
        coins = 300; // 신규 게임 시작 코인
    }

    public SaveSlot(String data) {
        // ";" 구분자로 13개 토큰 파싱
        // 순서: savedDate, level, coins, score, levelStars[0..4], items[0..3]
        if (data == null) {
            savedDate = new Date();
        } else {
            // toString ends with ";", and split drops trailing empty tokens, so a well-formed
            // string gives exactly 13 tokens.
            String[] tokens = data.split(";");
            // Null or malformed input keeps level, coins and score at 0, stars at 0 and items at
            // {1,0,0,0}.
            if (tokens.length != 13) {
                // 토큰 개수 불일치 → 현재 시간만 설정
                savedDate = new Date();
            } else {
                // Every pass reads the same fixed tokens. A NumberFormatException skips the rest
                // of that pass, and fields parsed before the bad token keep their values.
                for (int i = 0; i < tokens.length; i++) {
                    try {
                        String savedDateStr = tokens[0];
                        String levelStr = tokens[1];
                        String coinsStr = tokens[2];
                        String scoreStr = tokens[3];

                        // 저장된 날짜 파싱 (파싱 실패 시 현재 시간)
                        try {
                            savedDate = dateFormat.parse(savedDateStr);
                        } catch (ParseException e) {
                            savedDate = new Date();
                        }
                        level = Integer.parseInt(levelStr);
                        coins = Integer.parseInt(coinsStr);
                        score = Integer.parseInt(scoreStr);

                        // 레벨별 별 개수 파싱
                        for (int j = 0; j < levelStars.length; j++) {
                            levelStars[j] = Integer.parseInt(tokens[j + 4]);
                        }
                        // 아이템 개수 파싱
                        for (int j = 0; j < items.length; j++) {
                            items[j] = Integer.parseInt(tokens[j + 9]);
                        }
                    } catch (NumberFormatException e) {
                        // 파싱 실패 → 이번 회차의 나머지 파싱을 건너뜀
                    }
                }
            }
        }
        savedText = dateFormat.format(savedDate);
    }

    public String getSavedText() {
        return savedText;
    }

    public void setLevel(int lvl) {
        level = lvl;
    }

    public void setSavedDate(Date date) {
        savedDate = date;
        savedText = dateFormat.format(date);
    }

    public void setItems(int[] itemArray) {
        // Arrays are copied in and out, so callers cannot change slot state through a reference. A
        // null argument throws NullPointerException.
        items = itemArray.clone();
    }

    public int getLevel() {
        return level;
    }

    public void setCoins(int money) {
        coins = money;
    }

    public void setLevelStars(int[] stars) {
        levelStars = stars.clone();
    }

    public int getCoins() {
        return coins;
    }

    public void setScore(int sc) {
        score = sc;
    }

    public int getScore() {
        return score;
    }

    /**
     * 아이템 사용(차감).
     * itemIndex > 0 이고 items[itemIndex] > 0이면 감소 후 rebuildFlags() 호출.
     * 인덱스 0 아이템은 차감하지 않음.
     */
    public void useItem(int itemIndex) {
        // Item 0 is never consumed. An index above items.length - 1 throws
        // ArrayIndexOutOfBoundsException.
        if (itemIndex > 0 && items[itemIndex] > 0) {
            items[itemIndex]--;
            rebuildFlags();
        }
    }

    public int[] getItems() {
        return items.clone();
    }

    public int[] getLevelStars() {
        return levelStars.clone();
    }

    public int[] getFlags() {
        return flags.clone();
    }

    /**
     * levelStars/items에서 flags 배열 재구성.
     * 새 flags[14] 생성 후
     *  - flags[0..9]: 레벨 0~4별 성취 플래그 (1별→[2i]=1, 2별→[2i+1]=1, 3별→둘 다 1)
     *  - flags[10..13]: items[0..3] 값 복사
     */
    public void rebuildFlags() {
        // flags has 14 entries, so this needs levelStars to have at most 5 entries and items at
        // most 4.
        flags = new int[14]; // 전체 초기화
        // 레벨별 성취 플래그 (flags[0..9])
        for (int i = 0; i < this.levelStars.length; i++) {
            int base = i * 2;
            // A star count outside 1..3 leaves both flags 0. Example: stars {3,1,0,2,0} give
            // flags[0..9] = 1,1,1,0,0,0,0,1,0,0.
            switch (this.levelStars[i]) {
                case 1: flags[base] = 1; break;
                case 2: flags[base + 1] = 1; break;
                case 3: flags[base] = 1; flags[base + 1] = 1; break;
            }
        }
        // 아이템 개수 (flags[10..13])
        for (int i = 0; i < items.length; i++) {
            flags[i + 10] = items[i];
        }
    }

    /**
     * 직렬화: "yy-MM-dd HH:mm:ss;level;coins;score;star0;star1;star2;star3;star4;item0;item1;item2;item3;"
     */
    @Override
    public String toString() {
        String result = dateFormat.format(savedDate) + ";";
        result += level + ";";
        result += coins + ";";
        result += score + ";";
        for (int i = 0; i < levelStars.length; i++) {
            result += levelStars[i] + ";";
        }
        for (int i = 0; i < items.length; i++) {
            result += items[i] + ";";
        }
        return result;
    }
}
