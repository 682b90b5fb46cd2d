/*
 * Holds update information as raw strings and converts them when read. Each numeric getter returns
 * -1 when its string is missing or not a number.
 */
package com.solvavik.models;

public class UpdateResult {
    private String tipo;
    private String eventoID;
    private String ID;
    private String versao;
    private String dbVersion;

    public enum UpdateTypes {
        CRITICA,
        NORMAL,
        RESET;
    }

    public int getDbVersion() {
        try {
            return Integer.parseInt(dbVersion);
        } catch (Exception e) {
            return -1;
        }
    }

    public int getEventoID() {
        try {
            return Integer.parseInt(eventoID);
        } catch (Exception e) {
            return -1;
        }
    }

    public int getID() {
        try {
            return Integer.parseInt(ID);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The parsed number indexes the enum in declaration order: "0" gives CRITICA, "1" NORMAL and
     * "2" RESET. Anything else, including "3" or null, gives NORMAL.
     */
    public UpdateTypes getTipo() {
        try {
            return UpdateTypes.values()[Integer.parseInt(tipo)];
        } catch (Exception e) {
            return UpdateTypes.NORMAL;
        }
    }

    public float getVersao() {
        try {
            return Float.parseFloat(versao);
        } catch (Exception e) {
            return -1.0f;
        }
    }
}
