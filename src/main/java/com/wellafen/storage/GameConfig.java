package com.wellafen.storage;

public final class GameConfig {

    // 싱글톤 인스턴스
    public static GameConfig instance = new GameConfig();

    private int count = 4;  // 초기값 4
    private int offset = 0; // 초기값 0

    // reset()에서 설정되는 값
    public static int gold;
    public static int viewHeight;
    public static int starCount;

    /**
     * Constructing a GameConfig replaces instance and sets the shared gold to 0.
     */
    public GameConfig() {
        instance = this;
        this.reset(0, 0);
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int c) {
        this.count = c;
    }

    // count/offset 초기화 후 gold/height 저장
    public void reset(int gold, int height) {
        this.count = 4;
        this.offset = 0;
        GameConfig.gold = gold;
        GameConfig.viewHeight = height;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int val) {
        this.offset = val;
    }
}
