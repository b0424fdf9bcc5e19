/*
 * Subclass of IdscException with no state of its own, so any catch of IdscException also receives
 * it; the constructors forward message and cause up that chain.
 */
package com.lanretro.idsc.exception;

public class RatingThresholdException extends IdscException {

        private static final long serialVersionUID = 1L;
        
        public RatingThresholdException() {
            super();
        }
        
        public RatingThresholdException(String message) {
            super(message);
        }
        
        public RatingThresholdException(Throwable cause) {
            super(cause);
        }
        
        public RatingThresholdException(String message, Throwable cause) {
            super(message, cause);
        }

}
