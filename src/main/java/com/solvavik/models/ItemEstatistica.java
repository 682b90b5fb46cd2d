/*
 * Builds the per-statistic comparison of a two-team game. It makes one row for each marking type
 * the game defines, sorted by numeric id, and each row holds how many markings of that type team A
 * and team B scored, plus both team colours. fromJogo creates the rows first, then tallies the
 * markings of the first and second team in turn. Any exception during the work makes it return
 * null instead of a partial result.
 */
package com.solvavik.models;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.util.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ItemEstatistica {

    private static final String TAG = ItemEstatistica.class.getSimpleName();

    /**
     * Rows are in ascending type-id order once fromJogo has sorted them.
     */
    public ArrayList<MarcacaoEspecifica> mMarcacoes;

    /**
     * One row holds the type id as text, the type name, the two counts kept as decimal strings and
     * the colour for each side.
     */
    public static class MarcacaoEspecifica {
        public String mId;
        public String mNome;
        public String mAvalue;
        public String mBvalue;
        public int mColorA;
        public int mColorB;

        /**
         * Counts start at "0" because the tally parses the current string before adding one.
         */
        public MarcacaoEspecifica() {
            mAvalue = "0";
            mBvalue = "0";
        }
    }

    public ItemEstatistica() {
        mMarcacoes = new ArrayList<>();
    }

    /**
     * Needs at least two teams in mTimes, with index 0 as side A and index 1 as side B. Fewer
     * teams, or a type id that is not a number, throws and yields null.
     */
    public static ItemEstatistica fromJogo(DetailedJogo jogo) {
        ItemEstatistica obj = new ItemEstatistica();

        try {
            for (int i = 0; i < jogo.mTipoMarcacao.size(); i++) {
                TipoMarcacao mark = jogo.mTipoMarcacao.get(i);

                MarcacaoEspecifica marc = new MarcacaoEspecifica();
                marc.mNome = mark.nome;
                marc.mId = mark.ID + "";
                marc.mColorA = ColorUtils.parseColorOrDefault(jogo.mTimes.get(0).mCor);
                marc.mColorB = ColorUtils.parseColorOrDefault(jogo.mTimes.get(1).mCor);
                obj.mMarcacoes.add(marc);
            }

            // Sort the items by ID
            class MarcacaoComparator implements Comparator<MarcacaoEspecifica> {
                @Override
                public int compare(MarcacaoEspecifica left, MarcacaoEspecifica right) {
                    // Orders rows by the numeric value of mId, so "10" follows "9" rather than
                    // "1".
                    return (Integer.valueOf(left.mId) < Integer.valueOf(right.mId)) ? -1 : 1;
                }
            }

            Collections.sort(obj.mMarcacoes, new MarcacaoComparator());

            // Agora calcula as marcações...
            // Adversario A
            {
                int index = 0;
                Adversario adv = jogo.mTimes.get(index);
                String aUnivID = adv.mEvtUniId;

                for (int i = 0; i < adv.mMarcacoes.size(); i++) {
                    Marcacao mark = adv.mMarcacoes.get(i);

                    String markUnivID = mark.mUniversidadeId;

                    for (int j = 0; j < obj.mMarcacoes.size(); j++) {
                        try {
                            // parseColorOrDefault supplies a default for bad colours, and if it
                            // throws anyway the side falls back to Color.BLUE.
                            obj.mMarcacoes.get(j).mColorA = ColorUtils.parseColorOrDefault(adv.mCor);
                        } catch (Exception ignored) {
                            obj.mMarcacoes.get(j).mColorA = Color.BLUE;
                        }

                        // A marking counts only when its type matches the row and its university
                        // id is non-empty and equal to the team's mEvtUniId. Example: three type-5
                        // markings by team A move the row with id "5" from "0" to "3" in mAvalue,
                        // while a type-5 marking carrying a different university id is not counted
                        // here.
                        if (obj.mMarcacoes.get(j).mId.equals(String.valueOf(mark.mTipoId))) {
                            if (!TextUtils.isEmpty(markUnivID) && markUnivID.equals(aUnivID)) {
                                String val = obj.mMarcacoes.get(j).mAvalue;
                                int curval = Integer.valueOf(val).intValue();
                                curval += 1;
                                obj.mMarcacoes.get(j).mAvalue = curval + "";
                            }
                        }
                    }
                }
            }

            // Adversario B
            {
                int index = 1;
                Adversario adv = jogo.mTimes.get(index);
                String bUnivID = adv.mEvtUniId;

                for (int i = 0; i < adv.mMarcacoes.size(); i++) {
                    Marcacao mark = adv.mMarcacoes.get(i);

                    String markUnivID = mark.mUniversidadeId;

                    for (int j = 0; j < obj.mMarcacoes.size(); j++) {
                        try {
                            obj.mMarcacoes.get(j).mColorB = ColorUtils.parseColorOrDefault(adv.mCor);
                        } catch (Exception ignored) {
                            obj.mMarcacoes.get(j).mColorB = Color.BLUE;
                        }

                        // Uses the same matching rule as side A, but checks against the second
                        // team's mEvtUniId and updates mBvalue.
                        if (obj.mMarcacoes.get(j).mId.equals(String.valueOf(mark.mTipoId))) {
                            if (!TextUtils.isEmpty(markUnivID) && markUnivID.equals(bUnivID)) {
                                String val = obj.mMarcacoes.get(j).mBvalue;
                                int curval = Integer.valueOf(val).intValue();
                                curval += 1;
                                obj.mMarcacoes.get(j).mBvalue = curval + "";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            obj = null;
            Log.e(TAG, e.toString());
        }

        return obj;
    }
}
