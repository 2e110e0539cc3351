/*
 * Checks, through fixed dates, how SeasonalConfidenceAdjuster changes a detection's confidence and
 * what season status it reports. adjust and getSeasonalContext are called statically with a
 * LocalDate, and sometimes a SeasonConfig, so each case repeats exactly. The shared 0.80 morel
 * detection is the input everywhere except the non-morel case.
 */
package com.jalvoza.finder

import com.jalvoza.finder.SeasonalConfidenceAdjuster.MorelPhase
import com.jalvoza.finder.SeasonalConfidenceAdjuster.SeasonConfig
import com.jalvoza.finder.SeasonalConfidenceAdjuster.SeasonWindow
import java.time.LocalDate
import java.time.MonthDay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SeasonalConfidenceAdjusterTest {
    private val morel = Detection(DetectionLabel.MOREL, 0.80f)

    @Test
    fun outOfSeasonKeepsConfidenceAndCautions() {
        // Mid-December is expected to lie outside every default window, so the result keeps 0.80,
        // carries a caution and lists no active phases.
        val adjusted = SeasonalConfidenceAdjuster.adjust(morel, LocalDate.of(2026, 12, 16))
        assertEquals(0.80f, adjusted.adjustedConfidence)
        assertNotNull(adjusted.cautionMessage)
        assertTrue(adjusted.activePhases.isEmpty())

        // March 31 is also expected to be outside the default season, and is reported with this
        // fixed label.
        val context = SeasonalConfidenceAdjuster.getSeasonalContext(LocalDate.of(2026, 3, 31))
        assertFalse(context.isInSeason)
        assertEquals("Season not active", context.statusLabel)
    }

    @Test
    fun overlappingWindowsAddUpAndAreCapped() {
        val april18 = LocalDate.of(2026, 4, 18)
        val adjusted = SeasonalConfidenceAdjuster.adjust(morel, april18)
        // Both windows hold on April 18, and their boosts together take 0.80 to 0.97; the
        // tolerance absorbs float rounding of that sum.
        assertEquals(0.97f, adjusted.adjustedConfidence, 1e-6f)
        // List equality also checks order, so PECKERHEAD must come before YELLOW_TAN.
        assertEquals(listOf(MorelPhase.PECKERHEAD, MorelPhase.YELLOW_TAN), adjusted.activePhases)
        assertNull(adjusted.cautionMessage)

        // From 0.85 the same boosts would reach 1.02, so 0.99 is the cap; it is compared exactly
        // because the capped value is not a sum.
        val capped = SeasonalConfidenceAdjuster.adjust(morel.copy(confidence = 0.85f), april18)
        assertEquals(0.99f, capped.adjustedConfidence)
    }

    @Test
    fun nonMorelLabelsAreNeverAdjusted() {
        val falseMorel = Detection(DetectionLabel.FALSE_MOREL, 0.5f)
        // One date in season and one out show that the label alone keeps confidence unchanged and
        // adds no caution.
        for (date in listOf(LocalDate.of(2026, 4, 18), LocalDate.of(2026, 12, 16))) {
            val adjusted = SeasonalConfidenceAdjuster.adjust(falseMorel, date)
            assertEquals(0.5f, adjusted.adjustedConfidence)
            assertNull(adjusted.cautionMessage)
        }
    }

    @Test
    fun seasonStatusPrefersFirstListedPhaseOnTieAndCoversGaps() {
        val april28 = SeasonalConfidenceAdjuster.getSeasonalContext(LocalDate.of(2026, 4, 28))
        // Two phases are active on April 28, and the status label takes the first one listed,
        // YELLOW_TAN.
        assertEquals(MorelPhase.YELLOW_TAN.displayName, april28.statusLabel)
        assertEquals(listOf(MorelPhase.YELLOW_TAN, MorelPhase.GREY_DARK), april28.activePhases)

        val gapped = SeasonConfig(listOf(
            SeasonWindow(MonthDay.of(4, 1), MonthDay.of(4, 10), MorelPhase.PECKERHEAD),
            SeasonWindow(MonthDay.of(5, 1), MonthDay.of(5, 10), MorelPhase.GREY_DARK)
        ))
        // April 20 falls between the two custom windows, yet it counts as in season under the
        // generic label, with no boost, as the 0.80 below shows.
        val gap = SeasonalConfidenceAdjuster.getSeasonalContext(LocalDate.of(2026, 4, 20), gapped)
        assertTrue(gap.isInSeason)
        assertEquals("Morel Season", gap.statusLabel)
        assertEquals(0.80f, SeasonalConfidenceAdjuster.adjust(morel, LocalDate.of(2026, 4, 20), gapped).adjustedConfidence)
    }
}
