/*
 * Keeps the signed-in session and device settings across restarts. User, company, branch, token
 * and locale are stored as Gson JSON in one SharedPreferences file and cached in fields after the
 * first read, while receipt font sizes live in a second file. Setters update the field before
 * calling apply(), so getters see the new value even before the disk write finishes. Loading a
 * user, whether through setUser or lazily through getUser, derives the user, company and branch
 * ids and the branch list. getUserId, getCompanyId and getBranchId call getUser to fill these on
 * demand.
 */
package com.norlarex.orderconfirmation.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selnenix.core.dto.BranchIDNameDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Role;
import com.selnenix.core.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Prefs {

    private static final String SHARED_PREFS = "SharedPrefs";
    private static final String RECEIPT_PREFS = "ReceiptPrefs";

    /**
     * sp holds session data and is wiped by clear(); receiptPrefs holds only font sizes and is
     * reset separately through resetFontSettings.
     */
    private final SharedPreferences sp;
    private final SharedPreferences receiptPrefs;
    private final Gson gson;

    /**
     * In-memory caches. A null value means the field has not been read yet, so its getter falls
     * back to storage.
     */
    private Locale locale;
    private User user;
    private Company company;
    private Branch branch;
    private List<Branch> branches;
    private String token;
    private Integer userId;
    private Integer companyId;
    private Integer branchId;

    public Prefs(Context context)
    {
        sp = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        receiptPrefs = context.getSharedPreferences(RECEIPT_PREFS, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
        String localeJson = gson.toJson(locale);
        sp.edit().putString("locale", localeJson).apply();
    }

    public void clearLocale()
    {
        sp.edit().remove("locale").apply();
        locale = null;
    }

    public Locale getLocale()
    {
        if (locale == null)
        {
            // The locale is read once and then cached. clearLocale nulls the cache so the next
            // call reads storage again.
            String localeJson = sp.getString("locale", "en_US");
            locale = gson.fromJson(localeJson, Locale.class);
        }
        return locale;
    }

    public User getUser()
    {
        if (user == null)
        {
            String userJson = sp.getString("user", null);
            if (userJson != null)
            {
                user = gson.fromJson(userJson, User.class);
            }
            // Passing false rebuilds the derived ids and branch list without rewriting the stored
            // JSON or the multi-branch flag.
            if (user != null)
                setUser(user, false);
        }
        return user;
    }

    public void setUser(User user)
    {
        setUser(user, true);
    }


    /**
     * Derives companyId from the first company entry and branchId from the first branch entry. It
     * also builds a fresh Branch list copied from every branch DTO, with the first branch at index
     * 0. For example, DTOs for ids 5 and 7 give branchId 5 and branches [5, 7].
     */
    private void setUser(User user, boolean save)
    {
        if (user == null)
        {
            return;
        }
        this.user = user;
        this.userId = user.getId();

        boolean isMultiBranch = false;
        if (this.user != null)
        {
            if ((this.user.getCompanyIDNameDTOs() != null) && (this.user.getCompanyIDNameDTOs().size() > 0))
                companyId = this.user.getCompanyIDNameDTOs().get(0).getCompanyId();

            // Multi-branch only for order receivers assigned to more than one store
            if ((this.user.getStoreIds() != null) && (this.user.getStoreIds().size() > 1))
            {
                // A single ROLE_ORDERRECEIVER role is enough; the loop stops at the first match.
                for (Role role : this.user.getRoles())
                {
                    if (role.getName().equals("ROLE_ORDERRECEIVER"))
                    {
                        isMultiBranch = true;
                        break;
                    }
                }
            }

            List<BranchIDNameDTO> branchIDNameDTOs = this.user.getBranchIDNameDTOs();
            if (branchIDNameDTOs != null && branchIDNameDTOs.size() > 0)
            {
                branchId = branchIDNameDTOs.get(0).getBranchId();
                branches = new ArrayList<>();
                for (BranchIDNameDTO branchIDNameDTO : branchIDNameDTOs)
                {
                    Branch userBranch = new Branch();
                    userBranch.setId(branchIDNameDTO.getBranchId());
                    userBranch.setName(branchIDNameDTO.getBranchName());
                    userBranch.setCompanyId(branchIDNameDTO.getCompanyId());
                    userBranch.setActive(branchIDNameDTO.isActive());
                    userBranch.setArchive(branchIDNameDTO.isArchive());
                    branches.add(userBranch);
                }
            }

            // The multi-branch flag is written only here, so it reflects the last user saved
            // through the public setUser.
            if (save)
            {
                String userJson = gson.toJson(user);
                sp.edit().putString("user", userJson).apply();

                setIsMultiBranch(isMultiBranch);
            }
        }
    }

    public Company getCompany()
    {
        // The company is null until setCompany has run or stored JSON exists; it is not derived
        // from the user.
        if (company == null)
        {
            String companyJson = sp.getString("company", null);
            if (companyJson != null)
            {
                company = gson.fromJson(companyJson, Company.class);
            }
        }
        return company;
    }

    public void setCompany(Company company)
    {
        this.company = company;
        String companyJson = gson.toJson(company);
        sp.edit().putString("company", companyJson).apply();
    }

    public Branch getBranch()
    {
        if (branch == null)
        {
            String branchJson = sp.getString("branch", null);
            if (branchJson != null)
            {
                branch = gson.fromJson(branchJson, Branch.class);
            }
        }
        return branch;
    }

    /**
     * In single-branch mode the given branch always becomes the stored current branch. In
     * multi-branch mode it only replaces the list entry with the same id, and it is persisted as
     * current only when that entry is first; an id not in the list changes nothing. For example,
     * with the list [5, 7], setBranch(7) updates entry 1 only, while setBranch(5) updates entry 0
     * and saves it.
     */
    public void setBranch(Branch newBranch)
    {
        // A null branch is ignored, and the stored branch stays as it was.
        if (newBranch == null)
            return;

        if (getIsMultiBranch())
        {
            // After a restart the list is rebuilt from the stored user first.
            getUser();
            int index = 0;
            boolean found = false;
            for (int i = 0; branches != null && i < branches.size(); i++) {
                Branch branch = branches.get(i);
                if ((branch.getId().equals(newBranch.getId())))
                {
                    found = true;
                    index = i;
                    break;
                }
            }

            if (found)
            {
                // Index 0 holds the branch whose id setUser takes as branchId, so only that entry
                // is mirrored into the stored branch.
                if (index == 0)
                    saveBranch(newBranch);

                branches.set(index, newBranch);
            }
        } else
        {
            saveBranch(newBranch);
        }
    }

    private void saveBranch(Branch newBranch)
    {
        branch = newBranch;
        String branchJson = gson.toJson(branch);
        sp.edit().putString("branch", branchJson).apply();
    }

    /**
     * Returns the cached list itself. It is null until a user with branch entries has been loaded,
     * so call getUser first when the list must be filled.
     */
    public List<Branch> getBranches()
    {
        return branches;
    }

    /**
     * The flag is read from storage on every call. It is false when no user has been saved with
     * save enabled, and after clear().
     */
    public boolean getIsMultiBranch()
    {
        return sp.getBoolean("isMultiBranch", false);
    }

    private void setIsMultiBranch(boolean isMultiBranch)
    {
        sp.edit().putBoolean("isMultiBranch", isMultiBranch).apply();
    }

    public Integer getUserId()
    {
        // Loading the user fills userId as a side effect; the result stays null when no user is
        // stored.
        if (userId == null)
            getUser();

        return userId;
    }

    public Integer getCompanyId()
    {
        if (companyId == null)
            getUser();

        return companyId;
    }

    public Integer getBranchId()
    {
        // The id stays null when the loaded user has no branch entries.
        if (branchId == null)
            getUser();

        return branchId;
    }

    public String getToken()
    {
        if (token == null)
            token = sp.getString("token", null);

        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
        sp.edit().putString("token", token).apply();
    }

    public String getInactiveServiceMessage()
    {
        return sp.getString("serviceMessage", null);
    }

    public void setInactiveServiceMessage(String message)
    {
        sp.edit().putString("serviceMessage", message).apply();
    }

    public void setMenuLanguages(ArrayList<String> menuLanguages)
    {
        // Entries are joined with commas, so an entry that contains a comma comes back from
        // getMenuLanguages as separate entries.
        String menuLanguagesStr = TextUtils.join(",", menuLanguages);
        sp.edit().putString("menuLanguages", menuLanguagesStr).apply();
    }

    public ArrayList<String> getMenuLanguages()
    {
        String menuLanguagesStr = sp.getString("menuLanguages", "");
        List<String> menuLanguages = Arrays.asList(menuLanguagesStr.split(","));

        // The result is copied into an ArrayList because the Arrays.asList view is fixed-size.
        return new ArrayList<>(menuLanguages);
    }

    public void setReceiptLang1(int lang)
    {
        sp.edit().putInt("receiptLanguage1", lang).apply();
    }

    public int getReceiptLang1()
    {
        return sp.getInt("receiptLanguage1", 0);
    }

    public void setReceiptLang2(int lang)
    {
        sp.edit().putInt("receiptLanguage2", lang).apply();
    }

    public int getReceiptLang2()
    {
        // The defaults differ (0 and 1), so the two receipt language slots start with different
        // values.
        return sp.getInt("receiptLanguage2", 1);
    }

    public void setIsReceiptLanguage2Checked(boolean checked)
    {
        sp.edit().putBoolean("receiptLanguage2Checked", checked).apply();
    }

    public boolean getIsReceiptLanguage2Checked()
    {
        return sp.getBoolean("receiptLanguage2Checked", false);
    }

    public void clear()
    {
        // Only the session file is cleared, which also resets the multi-branch flag, the menu
        // languages and the receipt languages. Font sizes in receiptPrefs survive. The caches are
        // nulled so that getters read the now-empty storage.
        sp.edit().clear().apply();

        user = null;
        locale = null;
        token = null;
        branch = null;
        branches = null;
        company = null;
        userId = null;
        branchId = null;
        companyId = null;
    }

    public void setSmallFontSize(float size)
    {
        receiptPrefs.edit().putFloat("smallFontSize", size).apply();
    }

    public void setMediumFontSize(float size)
    {
        receiptPrefs.edit().putFloat("mediumFontSize", size).apply();
    }

    public void setBigFontSize(float size)
    {
        receiptPrefs.edit().putFloat("bigFontSize", size).apply();
    }

    public float getSmallFontSize()
    {
        // The defaults of 20, 26 and 30 apply until a size is set, and again after
        // resetFontSettings.
        return receiptPrefs.getFloat("smallFontSize", 20f);
    }

    public float getMediumFontSize()
    {
        return receiptPrefs.getFloat("mediumFontSize", 26f);
    }

    public float getBigFontSize()
    {
        return receiptPrefs.getFloat("bigFontSize", 30f);
    }

    public void resetFontSettings()
    {
        // Clearing this file makes every font getter fall back to its default.
        receiptPrefs.edit().clear().apply();
    }
}
