/*
 * The party that BkgndFrgndHandler works for; the Application hands itself in when it registers
 * the handler.
 */
package com.obtetec.gettaxi;

public interface BkgndFrgndDelegate {
}
