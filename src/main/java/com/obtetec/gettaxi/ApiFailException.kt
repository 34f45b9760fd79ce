/*
 * Unchecked wrapper that carries an optional failure as both a property and the exception's cause.
 */
package com.obtetec.gettaxi

class ApiFailException (
      val exception:Throwable?=null
    ): RuntimeException(exception){
}
