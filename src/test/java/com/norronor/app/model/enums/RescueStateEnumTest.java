/*
 * Checks through the Kotlin companion, called from Java, that getDescByState returns resource
 * labels for the known rescue states and an empty string for an unmatched state.
 */
package com.norronor.app.model.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RescueStateEnumTest {

    @Test
    public void rescueStatesReadTheirLabelsFromResources() {
        // ResUtils was initialised by the app's start
        assertEquals("救援中", RescueStateEnum.Companion.getDescByState("processing"));
        assertEquals("已救援", RescueStateEnum.Companion.getDescByState("finished"));
        assertEquals("", RescueStateEnum.Companion.getDescByState("cancelled"));
    }
}
