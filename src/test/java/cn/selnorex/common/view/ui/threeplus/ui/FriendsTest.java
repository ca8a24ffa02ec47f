package cn.selnorex.common.view.ui.threeplus.ui;

import static cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch.pass;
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

    /** The names on the leaderboard, in its order. */
    private List<String> board() throws Exception {
        pass(2);
        List<String> names = new ArrayList<>();
        RecyclerView rows = list(R.id.leader_friends);
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.friend_username)).getText().toString());
        }
        names.sort(null);
        return names;
    }

    private void search(String name) throws Exception {
        fx.tap(R.id.main_new_ll_leader_board);
        fx.tap(R.id.leader_add);
        ((TextView) fx.host.findViewById(R.id.friend_ed)).setText(name);
        fx.tap(R.id.friend_search);
        pass(2);
    }

    @Test
    public void anAcceptedFriendRequestShowsBothUsersOnEachLeaderboard() throws Exception {
        search("Bob");
        assertEquals(1, list(R.id.friend_view).getChildCount());
        tap(list(R.id.friend_view).getChildAt(0).findViewById(R.id.friend_action));

        fx.signIn("bob@example.com", "t-bob", 2);
        fx.restart();
        fx.tap(R.id.main_new_ll_leader_board);
        pass(2);
        tap(list(R.id.leader_pendingFriends).getChildAt(0).findViewById(R.id.friend_agree));
        assertEquals(List.of("Ann", "Bob"), board());

        fx.signIn("ann@example.com", "t-ann", 1);
        fx.restart();
        fx.tap(R.id.main_new_ll_leader_board);
        assertEquals(List.of("Ann", "Bob", "Cid"), board());
    }

    @Test
    public void deletingAFriendRemovesTheRelation() throws Exception {
        fx.tap(R.id.main_new_ll_leader_board);
        assertEquals(List.of("Ann", "Cid"), board());
        RecyclerView rows = list(R.id.leader_friends);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.friend_username);
            if (name.getText().toString().equals("Cid")) tap(rows.getChildAt(i).findViewById(R.id.friend_content));
        }
        fx.tap(R.id.friend_del);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.friend_del));
        assertEquals(List.of("Ann"), board());
        fx.back();
        fx.tap(R.id.main_new_ll_leader_board);
        assertEquals(List.of("Ann"), board());
    }

    @Test
    public void searchingAnUnknownNameSaysSo() throws Exception {
        search("Nobody");
        assertEquals(0, list(R.id.friend_view).getChildCount());
        assertEquals(fx.host.getString(R.string.leader_board_account_not_exist), ShadowToast.getTextOfLatestToast());
    }
}
