/*
 * Plain holder for two strings, evtUniID and torcida, reached through getters and setters; torcida
 * is public as well.
 */
package com.solvavik.models;

public class Torcidometro {

    private String evtUniID;
    public String torcida;

    public String getEvtUniID() {
        return evtUniID;

    }

    public String getTorcida() {
        return torcida;
    }

    public void setEvtUniID(String evtUniID){
        this.evtUniID = evtUniID;
    }

    public void setTorcida(String torcida){
        this.torcida = torcida;
    }


}
