/*
 * Unchecked exception raised when native units are not defined; its cause says where in the
 * resources to add them.
 */
package com.greedygame.android.exceptions;

public class NativeUnitsMissingException extends RuntimeException {

    static Throwable unitsHint = new Throwable(
            "Native units should be added in res/values/greedygame.xml as shown by the integration wizard in publisher panel");


    public NativeUnitsMissingException() {
        super("Native units has not been added.", unitsHint);
    }
}
