/*
 * Holds one train's nine values exactly as IrishRailAPI.getStationData passed them, never changed
 * after construction, so the getters return those strings unchanged, including its now and not
 * found substitutions.
 */
package me.rennodex.nexttrain;

/**
 * One train at a station, as IrishRailAPI.getStationData reads it from the realtime API.
 */
public class Train {

    private String schDepart, late, destination, dueIn, lastLocation, origin, schArrival, expArrival, expDepart;

    /**
     * Package-private, so only this package builds trains; all nine parameters are Strings, so
     * swapped arguments in the caller still compile and show up only as wrong text on screen.
     */
    Train(String schDepart, String late, String destination, String dueIn, String lastLocation,
          String origin, String schArrival, String expArrival, String expDepart){
        this.schDepart = schDepart;
        this.late = late;
        this.destination = destination;
        this.dueIn = dueIn;
        this.lastLocation = lastLocation;
        this.origin = origin;
        this.schArrival = schArrival;
        this.expArrival = expArrival;
        this.expDepart = expDepart;
    }

    public String getSchDepart() { return schDepart; }

    public String getLate() { return late; }

    public String getDestination() { return destination; }

    public String getDueIn() { return dueIn; }

    public String getLastLocation() { return lastLocation; }

    public String getOrigin() { return origin; }

    public String getSchArrival() { return schArrival; }

    public String getExpArrival() { return expArrival; }

    public String getExpDepart() { return expDepart; }
}
