package fr.prineno.rcr.tallatec.plugin;

import tallatec.editor.TallatecEditor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.pub.TallaTecPluginFactory;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.internal.preferences.Activator;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Does the part of a workbench for the TallaTec view: an SWT shell, a view site, the active
 * resource manager with the sample project, then a selection of a resource item annotated under
 * the nesting type named on the command line (none without argument).
 */
public class TallatecViewExample {

	/**
	 * Set by the stub when the view registers with the page. It is null until init has run.
	 */
	static ISelectionListener postSelectionListener;

	/**
	 * The site gives a tool bar manager and a page that takes post-selection listeners; every other
	 * member answers nothing.
	 */
	static Object stub(Class<?> type) {
		// Each proxy has its own manager. Every getActionBars call makes a new proxy, so each call
		// brings a new tool bar manager.
		final ToolBarManager toolBarManager = new ToolBarManager();
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				String name = m.getName();
				if (name.equals("getActionBars")) return stub(IActionBars.class);
				if (name.equals("getToolBarManager")) return toolBarManager;
				if (name.equals("getPage")) return stub(IWorkbenchPage.class);
				// This does not return. It falls through to the null returned for void.
				if (name.equals("addPostSelectionListener")) postSelectionListener = (ISelectionListener) args[0];
				// equals and hashCode go by identity, so a proxy can be compared and hashed.
				if (name.equals("equals")) return proxy == args[0];
				if (name.equals("hashCode")) return System.identityHashCode(proxy);
				if (name.equals("toString")) return type.getSimpleName();
				// Members returning boolean get false, since null cannot stand for a primitive. A
				// member returning any other primitive type would fail when called.
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	public static void main(String[] args) throws Exception {
		// A workbench runs the preferences service that the view reads through ConfigurationScope.
		System.setProperty("osgi.configuration.area",
				new File(System.getProperty("java.io.tmpdir"), "tallatec-configuration").toURI().toString());
		EclipseStarter.startup(new String[0], null);
		new Activator().start(EclipseStarter.getSystemBundleContext());

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("TallaTec view");
		shell.setLayout(new FillLayout());

		AnotherTallatecView view = new AnotherTallatecView();
		view.init((IViewSite) stub(IViewSite.class));
		view.createPartControl(shell);

		ResourceManager rm = (ResourceManager) TallaTecPluginFactory.createResourceManager();
		view.setActiveResourceManager(rm);
		rm.restore(new String(TallatecViewExample.class.getResourceAsStream("/sample.cogxml").readAllBytes(),
				StandardCharsets.UTF_8));
		rm.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				System.out.println("selection came back: " + ((IStructuredSelection) event.getSelection()).toList());
			}
		});
		shell.setSize(1000, 700);
		shell.open();

		// Only the first argument is used, as the thematic name.
		final List<String> names = args.length > 0 ? Collections.singletonList(args[0]) : Collections.<String>emptyList();
		IResourceItem item = new IResourceItem() {
			public IResourceType getType() {
				return new IResourceType() {
					public Enumeration<String> getThematicNames() {
						return Collections.enumeration(names);
					}
				};
			}
		};
		// The part is null. The listener gets only the selection.
		postSelectionListener.selectionChanged(null, new StructuredSelection(item));

		for (Iterator<CGObject> i = rm.getProjectEnvironment().getEditionManager().getEditedObjectIterator(); i.hasNext();) {
			System.out.println("opened: graph " + i.next().getPropertyValue("LABEL"));
		}
		// A click in the editor: its selection goes back to the host.
		TallatecEditor editor = rm.getProjectEnvironment().getCurrentEditor();
		// Selecting the first vertex sends the selection to the listener added above.
		editor.select((CGObject) editor.getAllVertices().get(0));

		// The SWT event loop runs until the shell closes.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		EclipseStarter.shutdown();
		// Exit explicitly, since the AWT threads of the hosted program would keep the JVM alive.
		System.exit(0);
	}
}
