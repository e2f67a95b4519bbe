/*
 * Maps the stored codes of meal types and meal amounts to their label strings and button
 * drawables, resolving labels through the Resources passed to the constructor. Type and Amount are
 * inner classes built lazily on first access and then cached. Each holds a fixed, ordered list of
 * key, string and drawable entries. Callers convert between a list index and the stored key, and
 * look up resources by key.
 */
package com.epson.pulsenseview.view.input;

import android.content.res.Resources;

import com.epson.pulsenseview.R;

import java.util.ArrayList;

import lombok.Data;

public class MealConstants {
    private Resources res;
    private Type type;
    private Amount amount;

    public MealConstants(Resources res) {
        this.res = res;
    }

    public Type getType() {
        // Built on the first call; the same instance is returned afterwards.
        return (type == null) ? (type = new Type()) : type;
    }

    public Amount getAmount() {
        return (amount == null) ? (amount = new Amount()) : amount;
    }

    public class Type {

        ArrayList<TypeEntity> list;

        /**
         * List order defines the index used by getKeyByIndex and getIndexByKey, and it is not
         * sorted by key: "95" sits at index 3, before "90" at index 4.
         */
        public Type() {
            list = new ArrayList<>();
            list.add(create("10", R.string.meal_record_morning, R.drawable.i03_edit_edit_btn_time_morning_alll_2x));
            list.add(create("20", R.string.meal_record_noon, R.drawable.i03_edit_edit_btn_time_noon_alll_2x));
            list.add(create("30", R.string.meal_record_night, R.drawable.i03_edit_edit_btn_time_night_alll_2x));
            list.add(create("95", R.string.meal_record_drink, R.drawable.i03_edit_edit_btn_time_drink_alll_2x));
            list.add(create("90", R.string.meal_record_snack, R.drawable.i03_edit_edit_btn_time_snack_alll_2x));
        }

        private TypeEntity create(String key, int resString, int resDrawable) {
            TypeEntity item = new TypeEntity();
            item.setKey(key);
            item.setResString(resString);
            item.setResDrawable(resDrawable);
            return item;
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside 0 to 4.
         */
        public String getKeyByIndex(int index) {
            return list.get(index).getKey();
        }

        /**
         * Linear scan with equals; for example "90" returns 4, and an unknown or null key returns
         * -1.
         */
        public int getIndexByKey(String key) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals(key)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns -1, which is not a resource id, when the key is unknown, so callers must check
         * the result before passing it to Resources.
         */
        public int getStringResIdByKey(String key) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals(key)) {
                    return list.get(i).getResString();
                }
            }
            return -1;
        }

        /**
         * Same scan and -1 result as getStringResIdByKey, returning the drawable instead.
         */
        public int getDrawableResIdByKey(String key) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals(key)) {
                    return list.get(i).getResDrawable();
                }
            }
            return -1;
        }

        /**
         * The array follows list order, so element i is the label id of the entry at index i.
         */
        public int[] getStringResIds() {
            int[] stringArray = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                stringArray[i] = list.get(i).getResString();
            }
            return stringArray;
        }

        /**
         * Resolves each label through res on every call, in list order, so the position of each
         * label matches getKeyByIndex.
         */
        public String[] getStrings() {
            String[] stringArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                stringArray[i] = res.getString(list.get(i).getResString());
            }
            return stringArray;
        }

        /**
         * Lombok generates the getters and setters that create and the lookups use.
         */
        @Data
        private class TypeEntity {
            private String key;
            private int resString;
            private int resDrawable;
        }
    }

    public class Amount {

        ArrayList<AmountEntity> list;

        /**
         * Four amounts keyed "1" to "4"; here the index equals the key minus one, so key "3" is
         * index 2.
         */
        public Amount() {
            list = new ArrayList<>();
            list.add(create("1", R.string.meal_record_nothing, R.drawable.i03_edit_edit_btn_easy_noteat_all_2x_9p));
            list.add(create("2", R.string.meal_record_little, R.drawable.i03_edit_edit_btn_easy_little_all_2x_9p));
            list.add(create("3", R.string.meal_record_normal, R.drawable.i03_edit_edit_btn_easy_normal_all_2x_9p));
            list.add(create("4", R.string.meal_record_many, R.drawable.i03_edit_edit_btn_easy_large_all_2x_9p));
        }

        private AmountEntity create(String key, int resString, int resDrawable) {
            AmountEntity item = new AmountEntity();
            item.setKey(key);
            item.setResString(resString);
            item.setResDrawable(resDrawable);
            return item;
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside 0 to 3.
         */
        public String getKeyByIndex(int index) {
            return list.get(index).getKey();
        }

        /**
         * An unknown or null key returns -1, as in Type.
         */
        public int getIndexByKey(String key) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals(key)) {
                    return i;
                }
            }
            return -1;
        }

        public int getStringResIdByKey(String key) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals(key)) {
                    return list.get(i).getResString();
                }
            }
            return -1;
        }

        public int getDrawableResIdByKey(String key) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals(key)) {
                    return list.get(i).getResDrawable();
                }
            }
            return -1;
        }

        public String[] getStrings() {
            String[] stringArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                stringArray[i] = res.getString(list.get(i).getResString());
            }
            return stringArray;
        }

        @Data
        private class AmountEntity {
            private String key;
            private int resString;
            private int resDrawable;
        }
    }
}
