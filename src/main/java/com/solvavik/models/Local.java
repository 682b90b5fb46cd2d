package com.solvavik.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;

/**
 * Base Model class for all places.
 *
 */
@Table(name = "Local")
public abstract class Local extends Model {

    /**
     * The comparison is an exact string match. "0.0" or a null value does not count as invalid.
     */
    private static final String INVALID_LAT_LONG = "0";

    @Column(name = "title")
    public String mTitle;
    @Column(name = "subtitle")
    public String mSubtitle;
    @Column(name = "address")
    public String mAddress;
    @Column(name = "lat")
    public String mLat;
    @Column(name = "long")
    public String mLong;
    @Column(name = "phone")
    public String mPhone;
    @Column(name = "image_id")
    public String mImageId;
    @Column(name = "event_id")
    public String eventId;

    /**
     * Constructor needed by ActiveAndroid.
     */
    public Local() {

        super();
    }

    /**
     * Constructor.
     *
     * @param title    Name of the place
     * @param subtitle Subtitle of the place
     * @param address  Address of the place
     * @param lat      Latitude of the place
     * @param lng      Longitude of the place
     * @param phone    Telephone to be dialed to call the place
     * @param imageId  Image ID on the server
     * @param eventoId Event the place belongs to
     */
    public Local(final String title, final String subtitle, final String address, final String lat,
                 final String lng, final String phone, final String imageId, final String eventoId) {

        this.mTitle = title;
        this.mSubtitle = subtitle;
        this.mAddress = address;
        this.mLat = lat;
        this.mLong = lng;
        this.mPhone = phone;
        this.mImageId = imageId;
        this.eventId = eventoId;
    }

    public String getAddress() {

        return mAddress;
    }

    public String getLat() {

        return mLat;
    }

    public String getLong() {

        return mLong;
    }

    public abstract String getSubTitle(final int position);

    public String getSubtitle() {

        return mSubtitle;
    }

    public String getTitle() {

        return mTitle;
    }

    public abstract String getTitle(final int position);

    /**
     * Checks if a location's latitude or longitude is invalid.
     *
     * @return true if location is invalid
     */
    public boolean isInvalidLocation() {

        // Returns true when either coordinate alone is "0".
        return INVALID_LAT_LONG.equals(this.mLat) || INVALID_LAT_LONG.equals(this.mLong);
    }

    /**
     * Model class used to help define the types of locations.
     *
     */
    public enum LocalTypes {
        JOGOS(R.string.local_jogos),
        ALOJAS(R.string.local_alojas),
        PARCEIROS(R.string.local_parceiros),
        FESTAS(R.string.local_festas);

        private int mTitleId;

        LocalTypes(final int titleId) {

            this.mTitleId = titleId;
        }

        /**
         * The title is looked up from resources on every call rather than stored.
         */
        public String getTitle() {
            return KnApplication.getStringById(mTitleId);
        }
    }
}
