package com.norbelor.hainguyen.catchspider;

/**
 * Holds score information.
 */

class Score {

    /**
     * Fields start at zero; nothing here keeps accur in step with hits and spiders.
     */
    double accur;   // accuracy
    int hits;       // the number of hits
    int spiders;    // the number of spiders
}
