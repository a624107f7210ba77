/*
 * Robolectric tests that build BootActivity and check where it goes next: with nothing set it
 * starts Game and finishes, and with the Downloader.UNREACHABLE system property set it shows a
 * DOWNLOAD_ERROR dialog. That dialog's negative button finishes without starting anything, while
 * its positive button, pressed once the property is cleared, leads on to Game.
 */
package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Boot: the data ready starts Game; the service unreachable asks to retry or exit. */
@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {
   @Before
   public void setUp() {
      // This static flag is reset so a boot from an earlier test in the same JVM does not carry
      // over.
      BootActivity.bootCompleted = false;
      System.clearProperty(Downloader.UNREACHABLE);
   }

   @After
   public void tearDown() {
      // System properties are JVM-wide, so clearing it again keeps the unreachable setting out of
      // later tests.
      System.clearProperty(Downloader.UNREACHABLE);
   }

   /** Runs the UI thread until cond holds (BootWaitThread polls every 100 ms). */
   private static void waitFor(BooleanSupplier cond) throws InterruptedException {
      // Up to 100 rounds of 20 ms sleep, about two seconds in all, each followed by running the
      // main looper's posted work; the assert fails if cond never held.
      for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
         Thread.sleep(20);
         shadowOf(Looper.getMainLooper()).idle();
      }
      assertTrue(cond.getAsBoolean());
   }

   private static void assertStartsGame(BootActivity activity) throws InterruptedException {
      // Peeking leaves the intent queued so getNextStartedActivity below can still take it.
      waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
      Intent started = shadowOf(activity).getNextStartedActivity();
      assertEquals(Game.class.getName(), started.getComponent().getClassName());
      assertTrue(activity.isFinishing());
   }

   /** The retry dialog, once it shows over the progress dialog. */
   private static AlertDialog retryDialog(BootActivity activity) throws InterruptedException {
      // The progress dialog can be the latest dialog while loading, so it is excluded to wait for
      // the one shown over it.
      waitFor(() -> ShadowDialog.getLatestDialog() != activity.progressDialog
            && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertEquals(activity.getString(R.string.DOWNLOAD_ERROR), shadowOf((AlertDialog) dialog).getMessage().toString());
      return (AlertDialog) dialog;
   }

   @Test
   public void bootStartsGame() throws InterruptedException {
      BootActivity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
      assertStartsGame(activity);
   }

   @Test
   public void unreachableNoFinishes() throws InterruptedException {
      System.setProperty(Downloader.UNREACHABLE, "true");
      BootActivity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
      AlertDialog dialog = retryDialog(activity);
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(activity.isFinishing());
      assertEquals(null, shadowOf(activity).peekNextStartedActivity());
   }

   @Test
   public void unreachableYesTriesAgain() throws InterruptedException {
      System.setProperty(Downloader.UNREACHABLE, "true");
      BootActivity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
      AlertDialog dialog = retryDialog(activity);
      // Cleared before the click so the retry no longer sees the service as unreachable.
      System.clearProperty(Downloader.UNREACHABLE);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertStartsGame(activity);
   }
}
