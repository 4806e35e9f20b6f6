package com.draranex.auction;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric, its host (README: `mvn -q test -Dtest=ProgramStart`): the
 * Application named by the manifest is created and its onCreate runs, then the launcher screen is
 * started and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
  @SuppressWarnings("unchecked")
  @Test public void start() throws ClassNotFoundException {
    // Robolectric has already created the manifest's Application and run its onCreate.
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("Application created: " + app.getClass().getName());
    // App is looked up by name, so that without it the run prints a note and passes instead of
    // failing to compile or load.
    try {
      Class.forName("com.draranex.auction.App");
    } catch (ClassNotFoundException e) {
      System.out.println("com.draranex.auction.App is not in the build yet: the start stops here.");
      return;
    }
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The launch intent is null when no activity declares the launcher filter.
    if (launcher == null) {
      System.out.println("The manifest has no launcher screen yet: the start stops here.");
      return;
    }
    // This is unchecked: the manifest's launcher component is taken to be an Activity.
    Class<? extends Activity> screen =
        (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
    System.out.println("Launcher screen: " + activity.getClass().getName());
    print(activity.getWindow().getDecorView(), "  ");
  }

  private static void print(View view, String indent) {
    // Hidden views are skipped together with their whole subtree.
    if (view.getVisibility() != View.VISIBLE) return;
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    // A React root prints its module and props in place of text. It is still walked, but without
    // the engine it has no children of its own.
    if (view instanceof ReactRootView) {
      ReactRootView root = (ReactRootView) view;
      text = " module " + root.getJSModuleName() + ", props " + root.getAppProperties()
          + " (the JavaScript engine is native: the module's own views are not drawn on the JVM)";
    }
    System.out.println(indent + view.getClass().getSimpleName() + text);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
    }
  }
}
