package com.valneno.clientcomms.common;

import com.valneno.common.ValnenoException;
import com.valneno.common.DistributionCategory;
import com.valneno.common.Group;
import com.valneno.common.User;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * This interface provides a set of common methods for 
 *   the Group Manager role for the Valneno.
 */
public interface ManagerSession extends UserSession {

    /**
     * Gets the group record for the associated user.
     * <br><b>Remote Role: Manager.</b>
     * @return the group record for the given user.
     */

    public Group getGroup(
    ) throws RemoteException, ValnenoException;

    /**
     * Looks up a user by an ID the caller chooses, unlike getSelf inherited from UserSession,
     * which always targets the session's own user. The other user calls on this interface document
     * that a manager is confined to its own group. This is the read counterpart to updateUser and
     * deleteUser. No null-on-missing contract is stated, unlike UserSession.getContent, so a
     * caller should not rely on null for an unknown ID. Transport failure arrives as
     * RemoteException and server-side errors as ValnenoException, and each needs its own
     * handling.
     */
    public User getUser(
        int userId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a list of users for the selected group.                                                                                                   
     * <br><b>Remote Role: Manager.</b><br>This role
     *   can only acquire a user list for the group that
     *   they are assigned to.
     * @return a list of users for the group.
     */
    
	public User[] getUserList(
    ) throws RemoteException, ValnenoException;
    
    /**
     * Update a user within the selected group.
     * <br><b>Remote Role: Manager.</b><br>This role
     *  can only update a user within the group that they are 
     *  assigned to.
     * @return the result of the update request.
     */

    public int updateUser(
         User user
    ) throws RemoteException, ValnenoException;
    
    /**
     * Insert a new user record into the group that 
     *     this ManagerRole is assigned to.
     * <br><b>Remote Role: Manager.</b><br>This role can only 
     *    create a user in the same group that they are 
     *    associated with.
     * @return the inserted user.
     */
    
    public User saveUser(
        String loginId,
        String name,
        String description,
        String password,
        String emailAddress,
        String locale,
        String userStyle,        
        String parmsProperties,        
        boolean activeFlag,
        String userType,
        Properties userProperties
	) throws RemoteException, ValnenoException;

    /**
     * Delete a user within the selected group.                                                                                                   
     * <br><b>Remote Role: Manager.</b>
     *  This role only deletes a user within the group that
     *  they are assigned to.
     * <br><b>Note: If the user had previously logged in, or 
     *  is associated with any distributions
     *  for any period of time then the request to delete 
     *  the user is ignored.
     * </b>
     * @param userId the user ID to remove from the group.
     * @return the result of the delete request.
     */

    public int deleteUser(
       int userId
    ) throws RemoteException, ValnenoException;
    
    /**
     * Approve a distribution within the group for which the manager
     *    role is assigned.
     * <br><b>Remote Role: Manager.</b>
     * <br>This role can only approve a distribution item
     *    from the same group that they are associated with.
     * @param distributionId the distribution ID for the
     *   distribution to be approved.
     * @return the result of the approval request.
     */
    
    public int approveDistribution(
        int distributionId
    ) throws RemoteException, ValnenoException;

    /**
     * Gets a count of the number of pending distributions in the
     *   approval queue for this manager.
     * <br><b>Remote Role: User.</b>
     * <br><b>Remote Role: Manager.</b>
     * @return the number of distributions that are currently in the approval
     *  queue for the given manager.
     * @throws RemoteException if the call could not be completed.
     * @throws ValnenoException for all other exceptions.
     */

    public int getPendingDistributionCount(
    ) throws RemoteException, ValnenoException;

    /**
     * Delete a distribution category by distribution category ID.
     * <br><b>Remote Role: Manager.</b><br>This role can
     *  delete the distribution category that they have been assigned to.
     * <br><b>Note: If the distribution category is associated with any distributions
     *  then the request to delete the distribution category
     *  is ignored.
     * </b>
     * @param distributionCategoryId the ID number of the distribution 
     *    category to remove.
     * @return the result of the delete request.
     */

    public int deleteDistributionCategory(
        int distributionCategoryId
    ) throws RemoteException, ValnenoException;

    /**
     * Inserts a new distribution
     *   category and returns the inserted distribution category.
     * <br><b>Remote Role: Manager.</b>
     * @param name the name of the distribution category.
     * @return the inserted distribution category.
     */

    public DistributionCategory saveDistributionCategory(
        String name
    ) throws RemoteException, ValnenoException;

    /**
     * Updates an existing distribution category.
     * <br><b>Remote Role: Manager.</b>
     * @param distributionCategory the distribution category to be updated.
     * @return the result of the update request.
     */

    public int updateDistributionCategory(
        DistributionCategory distributionCategory
    ) throws RemoteException, ValnenoException;
}
