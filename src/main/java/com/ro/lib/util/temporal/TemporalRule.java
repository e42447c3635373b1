package com.ro.lib.util.temporal;

import org.joda.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A promotion's daily timing: the time it starts and the time it ends.
 */
@Data
@AllArgsConstructor
public class TemporalRule {

    private LocalTime startTime;

    private LocalTime endTime;

    /**
     * The form TemporalRuleXmlParser reads, for example {@code <temporalRule start="19:30:00.000" end="23:00:00.000"/>}.
     */
    public String toXML() {
        return "<temporalRule start=\"" + startTime + "\" end=\"" + endTime + "\"/>";
    }
}
