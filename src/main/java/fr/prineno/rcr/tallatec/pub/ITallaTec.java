package fr.prineno.rcr.tallatec.pub;

import org.eclipse.jface.viewers.ISelectionChangedListener;

/**
 * Interface of ITallaTec display
 */
public interface ITallaTec {
	
	/**
	 * Save resources automatically
	 */
	public void saveAuto();
	/**
	 * Restore automatically saved resources if they exist
	 */
	public void restoreAuto();
	/**
	 * Save resources into string
	 * @return the saved resources
	 */
	public String save();
	/**
	 * Restore resources from string
	 * @param crm
	 */	
	public void restore(String crm);
	/**
	 * Load resources from a vocabulary
	 * @param resourceToImport
	 * @param IdAuthor
	 */
	public void loadVocabulary(final String resourceToImport, final String IdAuthor);
	/**
	 * Edit an object
	 * @param obj
	 * @param IdGraph
	 */
	public void edit(Object obj, String IdGraph);
	/**
	 * edit multiples objects 
	 * @param objects
	 * @param IdGraph
	 */
	public void edit(Object[] objects, String IdGraph);
	/**
	 * Add listener after a selection in Tree 
	 * @param listener
	 */		
	public void addSelectionChangedListener(ISelectionChangedListener listener);
	/**
	 * Removes a listener added through addSelectionChangedListener.
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener);
	/**
	 * Close all resources opened
	 */
	public void closeAll();
	/**
	 * Save queries 
	 * @return the saved queries
	 */
	public String saveQuery();
	/**
	 * Shows the TallaTec display.
	 */
	public void display();
}
