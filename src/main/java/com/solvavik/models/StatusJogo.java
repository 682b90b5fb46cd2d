/*
 * Maps game status codes to four constants, each paired with a string resource id for display.
 * fromString needs an exact match and fromStringStart a looser one, and both fall back to
 * INDEFINIDO.
 */
package com.solvavik.models;

import com.solvavik.lhesp2020.R;

public enum  StatusJogo {
    INDEFINIDO("naoDefinido", R.string.jogo_detailed_status_not_started),
    DEFINIDO("definido", R.string.jogo_detailed_status_not_started),
    ANDAMENTO("iniciado", R.string.jogo_detailed_status_ao_vivo),
    FINALIZADO("finalizado", R.string.jogo_detailed_status_encerrado)
    ;

    private String mStatus;
    private int mString;

    StatusJogo(String status, int stringId) {
        this.mStatus = status;
        this.mString = stringId;
    }

    public static StatusJogo fromString(String status) {
        for(StatusJogo j : StatusJogo.values()) {
            if (j.mStatus.equals(status)) {
                return j;
            }
        }

        return INDEFINIDO;
    }

    /**
     * Drops the last character of status and returns the first constant, in declaration order,
     * whose code contains the rest. For example, "iniciados" becomes "iniciado" and matches
     * ANDAMENTO. A one-character input leaves "", which every code contains, so INDEFINIDO is
     * returned; an empty or null input throws instead.
     */
    public static StatusJogo fromStringStart(String status) {
        for(StatusJogo j : StatusJogo.values()) {
            if (j.mStatus.contains(status.substring(0, status.length() - 1))) {
                return j;
            }
        }

        return INDEFINIDO;

    }



    public int getStringId() {
        return mString;
    }


    public boolean isGameNotStarted() {
        StatusJogo j = StatusJogo.fromString(mStatus);
        return j == INDEFINIDO || j == DEFINIDO;

    }
}
