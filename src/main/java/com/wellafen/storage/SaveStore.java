package com.wellafen.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellafen.app.MainActivity;

import java.util.TreeMap;

// SQLite 기반 세이브 저장소
public final class SaveStore {

    /**
     * Built when the class is first used. It opens the database with MainActivity.instance as
     * context, so that must already be set.
     */
    public static SaveStore instance = new SaveStore();

    public final String tag = "DB";
    private SQLiteDatabase database;   // 데이터베이스 인스턴스
    private SaveDbHelper helper;       // DB 헬퍼
    // 슬롯 별 저장 공간
    private TreeMap slots = new TreeMap(); // 저장 슬롯 맵 (슬롯 번호 -> SaveSlot)

    // DB 이름 및 버전
    private final String dbName = "aabb_mgbwzHmFrame.db";
    private final int version = 1;

    // DB 테이블 정보
    private final String tableName = "tabaabb_mgbwzHmFrame";
    private final String idColumn = "_id";
    private final String layerColumn = "layer";
    private final String layersColumn = "layers";
    private final String moneyColumn = "money";
    private final String scoreColumn = "score";
    private final String gmodeColumn = "gmode";
    private final String isOldColumn = "isold";
    private final String otherColumn = "other";

    // DB 필드 값 (1행)
    private int layer = 0;
    private int layers = 0;
    private int money = 0;
    private int score = 0;
    private int gmode = 0;
    private int isOld = 0;

    private String otherData = ""; // "other" 컬럼 전체 (슬롯 직렬화 포함)

    /**
     * The constructor reassigns instance, so constructing another SaveStore replaces the shared
     * one and reloads from the database.
     */
    public SaveStore() {
        instance = this;
        this.loadFromDatabase();
    }

    // otherData 문자열 재조립: 3개 슬롯 순회, 있으면 slot.toString() 아니면 ""
    // 슬롯 구분자: "=", 슬롯 내 구분자: ";"
    private void buildOtherData(boolean clear) {
        // Every slot position ends with "=", and an empty slot adds only the separator. Slot 0
        // alone gives "<slot0>==". SaveSlot text never contains "=", so slots split cleanly.
        String result = "";
        if (!clear) {
            for (int i = 0; i < 3; i++) {
                SaveSlot slot = (SaveSlot)this.slots.get(Integer.valueOf(i));
                if (slot == null) {
                    result += "=";
                } else {
                    result += slot.toString() + "=";
                }
            }
        }
        this.otherData = result;
    }

    /**
     * Both branches write all seven columns. isold is 0 only on the first insert and becomes 1 on
     * every later save.
     */
    private ContentValues toValues(boolean initialInsert) {
        ContentValues values = new ContentValues();
        if (initialInsert) {
            // 초기 행 삽입 시: 모든 값 기본값으로
            this.layer = 0;
            values.put(this.layerColumn, Integer.valueOf(0));
            this.layers = 0;
            values.put(this.layersColumn, Integer.valueOf(0));
            this.money = 0;
            values.put(this.moneyColumn, Integer.valueOf(0));
            this.score = 0;
            values.put(this.scoreColumn, Integer.valueOf(0));
            this.gmode = 0;
            values.put(this.gmodeColumn, Integer.valueOf(0));
            this.isOld = 0;
            values.put(this.isOldColumn, Integer.valueOf(0));
            this.buildOtherData(initialInsert);
            this.otherData = "";
            values.put(this.otherColumn, this.otherData);
        } else {
            // 일반 save(): 필드 값을 그대로 ContentValues에 반영
            values.put(this.layerColumn, Integer.valueOf(this.layer));
            values.put(this.layersColumn, Integer.valueOf(this.layers));
            values.put(this.moneyColumn, Integer.valueOf(this.money));
            values.put(this.scoreColumn, Integer.valueOf(this.score));
            values.put(this.gmodeColumn, Integer.valueOf(this.gmode));
            this.isOld = 1;
            values.put(this.isOldColumn, Integer.valueOf(1));
            this.buildOtherData(initialInsert);
            values.put(this.otherColumn, this.otherData);
        }
        return values;
    }

    /**
     * DB에서 SaveSlot 로드.
     *  - 빈 테이블: 기본값 행 삽입
     *  - 기존 행: 모든 컬럼을 읽고, "other" 컬럼을 "=" 구분으로 나눠 슬롯 복원
     */
    private void loadFromDatabase() {
        // 1. 데이터베이스 열기
        this.helper = new SaveDbHelper(this, MainActivity.instance, this.dbName);
        this.database = this.helper.getWritableDatabase();
        // 2. 테이블 확인
        Cursor cursor = this.database.query(this.tableName, null, null, null, null, null, null);
        // If the table has several rows, the loop keeps the last row's values.
        if (!cursor.isAfterLast()) { // 커서가 비어있지 않음
            // 데이터가 있으면 컬럼 인덱스 조회
            int layerCol = cursor.getColumnIndexOrThrow(this.layerColumn);
            int layersCol = cursor.getColumnIndexOrThrow(this.layersColumn);
            int moneyCol = cursor.getColumnIndexOrThrow(this.moneyColumn);
            int scoreCol = cursor.getColumnIndexOrThrow(this.scoreColumn);
            int gmodeCol = cursor.getColumnIndexOrThrow(this.gmodeColumn);
            int isOldCol = cursor.getColumnIndexOrThrow(this.isOldColumn);
            int otherCol = cursor.getColumnIndexOrThrow(this.otherColumn);
            // 첫 레코드부터 읽기 시작
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // 7개 필드 값 읽기
                this.layer = cursor.getInt(layerCol);
                this.layers = cursor.getInt(layersCol);
                this.money = cursor.getInt(moneyCol);
                this.score = cursor.getInt(scoreCol);
                this.gmode = cursor.getInt(gmodeCol);
                this.isOld = cursor.getInt(isOldCol);
                this.otherData = cursor.getString(otherCol);
                cursor.moveToNext();
            }
            // otherData 파싱하여 슬롯 복원: "=" 구분자로 슬롯 슬라이스
            if (this.otherData != null) {
                String otherTrimmed = this.otherData.trim();
                if (!otherTrimmed.equals("")) {
                    // Trailing empty slots vanish in split, and an empty middle slot gives "".
                    // Parts of length 2 or less are skipped, and parts beyond index 2 are ignored.
                    String[] parts = otherTrimmed.split("=");
                    for (int i = 0; i < parts.length; i++) {
                        if (i < 3 && parts[i].length() > 2) {
                            // 길이 2 이하면 빈 슬롯
                            this.slots.put(Integer.valueOf(i), new SaveSlot(parts[i]));
                        }
                    }
                }
            }
        } else {
            // 데이터가 없으면 초기 값으로 삽입
            this.database.insert(this.tableName, this.idColumn, this.toValues(true));
        }
        cursor.close();
    }

    /**
     * The slot disappears from memory and from the stored "other" column in the same call.
     */
    public void removeSlot(int slotNumber) {
        this.slots.remove(Integer.valueOf(slotNumber));
        // 슬롯을 비운 후 otherData 다시 빌드하고 DB에 저장
        this.buildOtherData(false);
        this.save();
    }

    /**
     * True when at least one slot exists, except when slot 2 is the only one. {2} gives false, {0}
     * gives true, {0,2} gives true.
     */
    public boolean hasSaves() {
        // 슬롯이 없거나, 슬롯 2만 있는 경우는 false
        return (this.slots.size() != 1 || this.slots.get(Integer.valueOf(2)) == null)
            && this.slots.size() > 0;
    }

    public SaveSlot getSlot(int slotNumber) {
        return (SaveSlot)this.slots.get(Integer.valueOf(slotNumber));
    }

    /**
     * This is the live map. Changes to it are only stored by a later save().
     */
    public TreeMap getSlots() {
        return this.slots;
    }

    // DB에 저장
    public void save() {
        // Only the row with _id 1 is updated. That is the row the first insert into an empty table
        // creates, since _id is INTEGER PRIMARY KEY.
        this.database.update(this.tableName, this.toValues(false), "_id = 1", null);
    }

    /**
     * An existing slot at this number is replaced by a fresh one.
     */
    public void createSlot(int slotNumber) {
        SaveSlot slot = new SaveSlot();
        this.slots.put(Integer.valueOf(slotNumber), slot);
        this.save();
    }

    // 디버깅용
    @Override
    public String toString() {
        return this.layer + " " + this.layers + " " + this.money + " "
                + this.score + " " + this.gmode + " " + this.isOld + " " + this.otherData;
    }
}
