/*
 * Base for interstitial ad helpers. showAd stores a Runnable and runs it at the point set by the
 * subclass's ShowMode: before display, after display, on close, or on close or failure. It also
 * runs the Runnable at once when display fails. Each of these paths then calls
 * AdLoader.onInterstitialFinished. The static fields hold audio state that AudioServiceReceiver
 * updates.
 */
package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase
{
  static Context appContext;
  static AudioServiceReceiver audioReceiver;
  static LocalBroadcastManager localBroadcast;
  static AudioItem pendingAudio;
  static boolean audioPaused;
  boolean adsEnabled;
  private Runnable pendingAction;

  public InterstitialHelperBase()
  {
    adsEnabled = true;
  }

  /**
   * Clears the action after running it, so a later close or failure callback cannot run it a
   * second time.
   */
  private void runPendingAction()
  {
    if (pendingAction != null)
    {
      pendingAction.run();

      pendingAction = null;
    }
  }

  protected abstract boolean canShowIn(Activity activity);

  protected abstract boolean displayAd(Activity activity);

  protected abstract ShowMode getRunTiming();

  protected abstract boolean isAdLoaded();

  protected abstract boolean isReadyToLoad(Context context);

  protected void onAdActivityShown(Activity activity)
  {
  }

  /**
   * Subclasses call this when the ad is dismissed. The action runs here only for the two on-close
   * modes.
   */
  protected final void onAdClosed()
  {
    if ((getRunTiming() == ShowMode.RUN_ON_CLOSED) || (getRunTiming() == ShowMode.RUN_ON_CLOSED_OR_FAILED))
    {
      runPendingAction();
    }

    AdLoader.onInterstitialFinished();
  }

  protected final void onAdFailed()
  {
    if (getRunTiming() == ShowMode.RUN_ON_CLOSED_OR_FAILED)
    {
      runPendingAction();
    }

    AdLoader.onInterstitialFinished();
  }

  protected abstract void requestAd();

  /**
   * For example, with RUN_ON_CLOSED and a successful display, the action is held until onAdClosed.
   * With RUN_BEFORE_SHOWING it has already run and been cleared by the time displayAd is called.
   */
  public final boolean showAd(Activity activity, Runnable runnable)
  {
    boolean showResult;

    pendingAction = runnable;

    if (getRunTiming() == ShowMode.RUN_BEFORE_SHOWING)
    {
      runPendingAction();

      AdLoader.onInterstitialFinished();
    }

    showResult = displayAd(activity);

    if ((!showResult) || (getRunTiming() == ShowMode.RUN_AFTER_SHOWING))
    {
      runPendingAction();

      AdLoader.onInterstitialFinished();
    }

    return showResult;
  }

  /**
   * When the broadcast reports a Paused playback state while audioPaused is set, it stores the
   * parcelable extra in pendingAudio and clears the flag.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent != null)
      {
        String action = intent.getAction();
        if ("".equals(action))
        {
          String state = intent.getStringExtra("");

          switch (PlayerStates.PlaybackState.valueOf(state))
          {
          case Paused:
            if (audioPaused)
            {
              pendingAudio = (AudioItem) intent.getParcelableExtra("");
              audioPaused = false;
            }

            break;
          default:
            break;
          }
        }
      }
    }
  }
}
