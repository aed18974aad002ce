package com.norlarex.orderconfirmation.activity;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selnenix.core.model.ApplicationVersion;
import com.selnenix.core.model.ApplicationVersionType;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.User;
import com.selnenix.core.service.ApplicationVersionService;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.MenuService;
import com.selnenix.core.service.UserService;
import com.norlarex.orderconfirmation.App;

import java.util.List;

/**
 * Backs MainActivity: the signed-in user, the branch, the menus and the newest application
 * version. Each service call delivers its result by setting the matching LiveData.
 */
public class MainViewModel extends ViewModel {

    /**
     * The running version, the one MainActivity shows as "v1.3(4)".
     */
    private static final String CURRENT_VERSION = "1.3";
    private static final long UPDATE_CHECK_INTERVAL = 30 * 60 * 1000;

    private final MutableLiveData<User> user = new MutableLiveData<>();
    private final MutableLiveData<Branch> branch = new MutableLiveData<>();
    private final MutableLiveData<List<Menu>> menus = new MutableLiveData<>();
    private final MutableLiveData<ApplicationVersion> newApplicationVersion = new MutableLiveData<>();

    public LiveData<User> onUser = user;
    public LiveData<Branch> onBranch = branch;
    public LiveData<List<Menu>> onMenus = menus;
    /**
     * A version newer than the running one, or null when there is none.
     */
    public LiveData<ApplicationVersion> onNewApplicationVersion = newApplicationVersion;

    public boolean isMultiBranch;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateCheck = new Runnable() {
        @Override
        public void run() {
            findNewApplicationVersion();
            handler.postDelayed(this, UPDATE_CHECK_INTERVAL);
        }
    };

    /**
     * MainActivity only observes the user, so the stored one is refreshed from the server here.
     * The server sends no password; the stored one is kept, as the splash screen signs in with it.
     */
    public MainViewModel() {
        User stored = App.getPrefs().getUser();
        if (stored != null) {
            UserService.findUserById(found -> {
                if (found != null) {
                    found.setPassword(stored.getPassword());
                    user.setValue(found);
                }
            }, stored.getId());
        }
    }

    public void findBranchById(int id) {
        BranchService.findBranchByID(branch::setValue, id, "all");
    }

    public void findMenus(Integer companyId, Integer branchId) {
        MenuService.findMenus(menus::setValue, 0, 100, companyId, branchId, "all");
    }

    /**
     * Checks at once, then every UPDATE_CHECK_INTERVAL until stopUpdateCheck.
     */
    public void startUpdateCheck() {
        handler.removeCallbacks(updateCheck);
        handler.post(updateCheck);
    }

    public void stopUpdateCheck() {
        handler.removeCallbacks(updateCheck);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stopUpdateCheck();
    }

    private void findNewApplicationVersion() {
        String type = App.onSunmi ? ApplicationVersionType.SUNMI_ORDER_RECEIVER_APP : ApplicationVersionType.ANDROID_ORDER_RECEIVER_APP;
        ApplicationVersionService.findApplicationVersions(applicationVersions -> {
            // A failed check keeps the last answer.
            if (applicationVersions == null) {
                return;
            }
            ApplicationVersion newest = null;
            for (ApplicationVersion applicationVersion : applicationVersions) {
                String versionId = applicationVersion.getVersionId();
                if (compareVersions(versionId, newest == null ? CURRENT_VERSION : newest.getVersionId()) > 0) {
                    newest = applicationVersion;
                }
            }
            newApplicationVersion.setValue(newest);
        }, type, null, null, null, null);
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". A missing
     * or non-numeric part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] partsA = a == null ? new String[0] : a.split("\\.");
        String[] partsB = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int diff = Integer.compare(parsePart(partsA, i), parsePart(partsB, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int parsePart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
