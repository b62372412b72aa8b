// Stand-in for the maker's server SDK (cn.wandersnail.internal.api), not served: result of a daily sign-in (never produced here: no one signs in).
package cn.wandersnail.internal.api.entity.resp;

public class ContinuousSignInResult {
    private Boolean awarded;

    public Boolean getAwarded() {
        return awarded;
    }
}
