/*
 * Leaderboard and friend flows for the account that SignedInWithWatch signs in from accounts.json.
 * A friend request is checked from both sides by switching the signed-in account with fx.signIn
 * and then fx.restart, which reloads the app with the new PSP values. board() reads the names on
 * the visible leaderboard rows and sorts them, so assertBoard can compare them regardless of
 * server order. assertBoard polls with AccountTest.await before asserting.
 */
package cn.selnorex.common.view.ui.threeplus.ui;

import static cn.selnorex.common.view.ui.threeplus.ui.AccountTest.await;
import static cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch.tap;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.xlyne.IVE.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leaderboard, friend requests, friend detail and the search for a friend, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Rule
    public final SignedInWithWatch fx = new SignedInWithWatch();

    private RecyclerView list(int id) {
        return fx.host.findViewById(id);
    }

    /** The names on the leaderboard, sorted. */
    private List<String> board() {
        List<String> names = new ArrayList<>();
        RecyclerView rows = list(R.id.leader_friends);
        // A missing list reads as no names, so polling continues until the leaderboard exists.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.friend_username)).getText().toString());
        }
        // A null comparator sorts the strings in natural order, matching the sorted names passed
        // to assertBoard.
        names.sort(null);
        return names;
    }

    private void assertBoard(String... names) throws Exception {
        await(() -> board().equals(List.of(names)));
        assertEquals(List.of(names), board());
    }

    private void search(String name) throws Exception {
        fx.tap(R.id.main_new_ll_leader_board);
        fx.tap(R.id.leader_add);
        ((TextView) fx.host.findViewById(R.id.friend_ed)).setText(name);
        fx.tap(R.id.friend_search);
    }

    @Test
    public void anAcceptedFriendRequestShowsBothUsersOnEachLeaderboard() throws Exception {
        search("Bob");
        await(() -> list(R.id.friend_view).getChildCount() > 0);
        assertEquals(1, list(R.id.friend_view).getChildCount());
        // The action button on the single search result sends the friend request.
        tap(list(R.id.friend_view).getChildAt(0).findViewById(R.id.friend_action));

        // Switches the app to the second account of accounts.json, whose ID is 2, before the
        // restart loads it.
        fx.signIn("bob@example.com", "t-bob", 2);
        fx.restart();
        fx.tap(R.id.main_new_ll_leader_board);
        await(() -> list(R.id.leader_pendingFriends).getChildCount() > 0);
        // The pending request from the first account is accepted from the second account's
        // leaderboard.
        tap(list(R.id.leader_pendingFriends).getChildAt(0).findViewById(R.id.friend_agree));
        assertBoard("Ann", "Bob");

        fx.signIn("ann@example.com", "t-ann", 1);
        fx.restart();
        fx.tap(R.id.main_new_ll_leader_board);
        // Back as the first account, its board now also lists the friend it already had in
        // accounts.json.
        assertBoard("Ann", "Bob", "Cid");
    }

    @Test
    public void deletingAFriendRemovesTheRelation() throws Exception {
        fx.tap(R.id.main_new_ll_leader_board);
        // At the start, the leaderboard holds the signed-in user and the one friend from
        // accounts.json.
        assertBoard("Ann", "Cid");
        RecyclerView rows = list(R.id.leader_friends);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.friend_username);
            // Opens the detail screen of the row whose name matches.
            if (name.getText().toString().equals("Cid")) tap(rows.getChildAt(i).findViewById(R.id.friend_content));
        }
        fx.tap(R.id.friend_del);
        // The delete needs confirming with the delete button inside the dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.friend_del));
        assertBoard("Ann");
        fx.back();
        fx.tap(R.id.main_new_ll_leader_board);
        // Reopening the leaderboard reloads it, so the friend must be gone on the server, not just
        // from the list.
        assertBoard("Ann");
    }

    @Test
    public void searchingAnUnknownNameSaysSo() throws Exception {
        search("Nobody");
        String notFound = fx.host.getString(R.string.leader_board_account_not_exist);
        await(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notFound, ShadowToast.getTextOfLatestToast());
        // No result row is shown for the unknown name.
        assertEquals(0, list(R.id.friend_view).getChildCount());
    }
}
