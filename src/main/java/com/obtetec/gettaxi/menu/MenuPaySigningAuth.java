/*
 * Company signing activation as PayMpaySigning and the e-bill list open it, with the optional
 * "page" and "ppecomid" extras of an open-signing link. It is the open-signing screen
 * (MenuPayOpenSigning) under the name these callers use, so both names run the same steps and
 * end with RESULT_OK on success.
 */
package com.obtetec.gettaxi.menu;

public class MenuPaySigningAuth extends MenuPayOpenSigning {
}
