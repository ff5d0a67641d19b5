/*
 * Both methods do nothing, so calling them in any order or any number of times has no effect.
 */
package com.fenvaro.volumebooster6.common;

/**
 * Started and stopped with VbService. Nothing hands it a context or a listener, so it has nothing
 * to watch or report: VolumeController watches the music volume for the service.
 */
public class VolumeMonitor {
    public void start() {
    }

    public void stop() {
    }
}
